package net.sysaza.dataaccess.utilities;

import net.sysaza.dataaccess.BdmType;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class OMObject {
    public String getKey() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BdmType getBdmType() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isTransferable(String table) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean hasLifecycles() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String buildKey(Document record) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document buildQuery(Document record) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
