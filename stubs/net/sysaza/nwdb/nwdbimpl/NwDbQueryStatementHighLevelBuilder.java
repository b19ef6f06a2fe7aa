package net.sysaza.nwdb.nwdbimpl;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbQueryStatementHighLevelBuilder {
    public NwDbQueryStatementHighLevelBuilder(NwContext nwCtx, String table) throws NwException {
    }
    public NwDbQueryStatementHighLevelBuilder setFilterCriteria(Document filterCriteria) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementHighLevelBuilder setStreamMode(boolean streamMode) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder.NwDbQueryStatement build() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
