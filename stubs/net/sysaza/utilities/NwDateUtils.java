package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDateUtils {
    public static String toISOSimpleDate(LocalDate date) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String toISODateTime(long epochMillis) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String toISODateTime(Date date) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
