package net.sysaza.nwdb;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbConnection implements AutoCloseable {
    public static NwDbConnection getConnection(NwContext nwCtx, BdmType bdmType) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static NwDbConnection getUncachedConnection(NwContext nwCtx, BdmType bdmType) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwContext getCtx() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setSavePoint() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void rollback() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void commit() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
