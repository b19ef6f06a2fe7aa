package net.sysaza.nwdb.nwdbimpl;

import net.sysaza.dataaccess.BdmType;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbTableTypeEntry implements java.util.Map.Entry<String,BdmType> {
    public NwDbTableTypeEntry(String tableName, BdmType bdmType) {
    }
    public String getKey() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BdmType getValue() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BdmType setValue(BdmType value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
