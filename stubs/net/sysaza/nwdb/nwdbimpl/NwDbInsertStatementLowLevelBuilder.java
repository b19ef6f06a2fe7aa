package net.sysaza.nwdb.nwdbimpl;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbInsertResult;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbInsertStatementLowLevelBuilder {
    public NwDbInsertStatementLowLevelBuilder(NwContext nwCtx, Map.Entry<String,BdmType> tableEntry, Document insertDoc) {
    }
    public NwDbInsertStatementLowLevelBuilder setNwId(String nwId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbInsertStatementLowLevelBuilder setSkipNateProcessing(boolean skipNateProcessing) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbInsertStatementLowLevelBuilder.NwDbInsertStatement build() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public interface NwDbInsertStatement {
        NwDbInsertResult execute(NwDbConnection conn) throws NwException;
    }
}
