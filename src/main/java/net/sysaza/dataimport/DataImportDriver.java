package net.sysaza.dataimport;

import net.sysaza.dataimport.batch.DataImportBatchJob;
import net.sysaza.dataimport.batch.DataImportBatchJobResults;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataImportDriver {
    public DataImportDriver(NwContext nwCtx, DataImportBatchJob batchJob) {
    }
    public DataImportDriver useTemplate(Document templateDoc) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void executeImport() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public DataImportBatchJobResults getResults() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
