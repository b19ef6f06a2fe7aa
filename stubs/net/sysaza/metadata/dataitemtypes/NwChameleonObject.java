package net.sysaza.metadata.dataitemtypes;

import net.sysaza.metadata.listlookups.DataItemType;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwChameleonObject {
    public DataItemType getDataItemType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getDataItemName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Object getValue() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getValueAsString() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setValues(Object... values) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
