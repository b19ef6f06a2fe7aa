package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class ConfigProperties {
    public static <T> T getProperty(Class<T> clazz, String key, T defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String getArgValue(ConfigProperties.NwArgs arg, String defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static boolean getIsTest() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String getTestId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public enum NwArgs {
        NW_EXPORT_FILE_SIZE_LIMIT;
    }
}
