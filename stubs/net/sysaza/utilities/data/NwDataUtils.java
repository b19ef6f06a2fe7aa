package net.sysaza.utilities.data;

import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDataUtils {
    public static <T> T documentToObject(Class<T> clazz, Document document, Object... args) throws NwSysDataUtilsException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Document objectToDocument(Object object) throws NwSysDataUtilsException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
