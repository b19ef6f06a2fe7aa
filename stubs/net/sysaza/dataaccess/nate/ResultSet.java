package net.sysaza.dataaccess.nate;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class ResultSet implements java.util.Iterator<NateRecord>, AutoCloseable {
    public boolean hasNext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NateRecord next() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
