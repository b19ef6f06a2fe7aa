package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataUtils {
    public static String getDocString(Document doc, String key, String defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static boolean getDocBool(Document doc, String key, boolean defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static long getDocGenericLongNumber(Document doc, String key, long defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Document getDocument(Document doc, String key, Document defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static List<Document> getDocList(Document doc, String key, List<Document> defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Number getSafeNumber(String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
