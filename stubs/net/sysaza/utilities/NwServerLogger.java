package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwServerLogger {
    public static void trace(Supplier<String> message) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void debug(Supplier<String> message) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void debug(Supplier<String> message, Throwable ex) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void info(Supplier<String> message, Throwable ex) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void warning(Supplier<String> message, Throwable ex) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void error(Supplier<String> message, Throwable ex) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void error(String message) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
