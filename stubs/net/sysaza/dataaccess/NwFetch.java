package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwFetch implements AutoCloseable {
    public NwFetch(NwContext nwCtx, String table) throws NwException {
    }
    public NwFetch(NwContext nwCtx, String table, ApplicationProcessor app) throws NwException {
    }
    public void setIsDirectStream(boolean directStream) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setQuery(QueryGenerator query) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setGetResultSize(boolean getResultSize) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwFetch fetch() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public int getResultSize() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getNextRow() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document getDocumentRowData() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
