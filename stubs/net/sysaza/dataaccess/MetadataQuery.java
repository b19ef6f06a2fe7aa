package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class MetadataQuery implements AutoCloseable {
    public MetadataQuery() {
    }
    public void loadSingleData(NwContext nwCtx, String lifecycle, String table, String keyField, String keyValue, BdmType bdmType, Map<String,NwDataFieldType> fieldTypes) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean hasNext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document getNextDocument() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
