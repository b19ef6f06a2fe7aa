package net.sysaza.nwdb;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbQueryResultSet implements java.util.Iterator<org.bson.Document>, AutoCloseable {
    public boolean hasNext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document next() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public long getTotalRecordCount() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
