package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public abstract class SerialBatchJob implements BatchJob, java.io.Serializable {
    protected SerialBatchJob(BatchJobContext jobContext) {
    }
    public BatchJobContext getJobContext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean checkJobContext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public abstract void execute(NwContext nwUserContext) throws NwException;
}
