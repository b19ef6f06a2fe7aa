package net.sysaza.debugging;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum DebugMessageCode {
    DATA_EXPORT_NOTIFICATION_MESSAGE, DATA_EXPORT_SUMMARY, DATA_IMPORT_NOTIFICATION_MESSAGE, DATA_IMPORT_SUMMARY;
    public String getMessage(Locale locale, Object... args) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
