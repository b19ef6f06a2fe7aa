package net.sysaza.dataaccess;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class BdmProcessor {
    public static BdmProcessor createBdmProcessor(NwContext nwCtx, String table) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static BdmProcessor createBdmProcessor(NwContext nwCtx, String table, boolean flag) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static BdmProcessor createBdmProcessorFromDdb(NwContext nwCtx, DataDictBuilder dataItem) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getbdmName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BdmType getBdmType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwTableType getTableType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Map<String,DataDictBuilder> getDictItems() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<DataDictBuilder> getDataList() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<DataDictBuilder> getTableLookupList() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public DataDictBuilder getDataItem(String name) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document loadDict(NwContext nwCtx, String dataItemName) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isJoin() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<String> getJoinTables() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getPrimaryJoinTable() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getIsMain() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getHeaderDetail() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getHeaderSchema() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getDetailSchema() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<String> getDetailSchemaList() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getHeaderDetailTable() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Collection<Document> getCommonFields() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getLookupField() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Set<String> getTranslatableFieldNames() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isWorkflowEnabled(NwContext nwCtx) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
