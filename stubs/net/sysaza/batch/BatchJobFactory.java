package net.sysaza.batch;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public interface BatchJobFactory {
    Set<BatchJobType> getTypes();
    Class<? extends BatchJobParameters> getParametersClass();
    Class<? extends BatchJobResults> getResultsClass();
    BatchJob getJobInstance(BatchJobContext jobContext);
}
