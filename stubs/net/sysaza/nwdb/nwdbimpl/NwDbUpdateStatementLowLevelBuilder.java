package net.sysaza.nwdb.nwdbimpl;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbUpdateResult;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbUpdateStatementLowLevelBuilder {
    public NwDbUpdateStatementLowLevelBuilder(NwContext nwCtx, Map.Entry<String,BdmType> tableEntry, Document updateDoc) {
    }
    public NwDbUpdateStatementLowLevelBuilder setNwIdFilterCriteria(String nwId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbUpdateStatementLowLevelBuilder setFilterCriteriaAndFieldMap(Document filterCriteria, Map<String,NwDataFieldType> fieldTypeMap) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbUpdateStatementLowLevelBuilder setPatchMode(boolean patchMode) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwDbUpdateStatementLowLevelBuilder.NwDbUpdateStatement build() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public interface NwDbUpdateStatement {
        NwDbUpdateResult execute(NwDbConnection conn) throws NwException;
    }
}
