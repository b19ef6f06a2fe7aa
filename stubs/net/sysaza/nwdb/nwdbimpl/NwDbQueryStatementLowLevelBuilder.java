package net.sysaza.nwdb.nwdbimpl;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbQueryStatementLowLevelBuilder {
    public NwDbQueryStatementLowLevelBuilder(NwContext nwCtx, Map.Entry<String,BdmType> tableEntry) {
    }
    public NwDbQueryStatementLowLevelBuilder setStreamMode(boolean streamMode) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setSkipTenancy(boolean skipTenancy) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setFieldTypeMap(Map<String,NwDataFieldType> fieldTypeMap) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setFilterCriteria(Document filterCriteria) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setNwIdFilterCriteria(String nwId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setSortOrder(List<String> sortOrder) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder setPaging(Paging paging) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbQueryStatementLowLevelBuilder.NwDbQueryStatement build() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public interface NwDbQueryStatement {
        NwDbQueryResultSet execute(NwDbConnection conn) throws NwException;
        Optional<Document> findFirst() throws NwException;
    }
}
