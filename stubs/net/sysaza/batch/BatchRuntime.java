package net.sysaza.batch;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class BatchRuntime {
    public static BatchRuntime.Services getServices() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public interface Operator {
        String submit(BatchJobContext jobContext) throws NwException;
    }
    public interface Services {
        BatchRuntime.Operator getOperator();
    }
}
