package net.sysaza.dataaccess.schemavalidate;

import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataDictBuilder {
    public String getName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public DataItemType getDataItemType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isBdm() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getBdmField() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getBdmReference() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getBdmRelationship() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getObjectSchema() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public int getDataPrecision() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getHasLookup() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getLookup() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean getMultipleLookup() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getPrimaryTypeAheadField() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isDuration() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder(NwContext nwCtx, String name, Document dataItemDoc) {
        }
        public DataDictBuilder build() throws NwException {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
