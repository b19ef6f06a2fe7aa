package net.sysaza.debugging;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DebuggerBatchService {
    public static DebuggerBatchService getService(NwContext nwCtx) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String queueDebuggerBatchJob(NwContext nwCtx, Document debugDoc) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
