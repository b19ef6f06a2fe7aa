package net.sysaza.dataaccess.utilities;

import net.sysaza.dataaccess.BdmType;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class OMMap {
    public static boolean hasEntry(String table) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static OMObject getOMObject(String table) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Map.Entry<String,BdmType> getTableEntry(String table) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
