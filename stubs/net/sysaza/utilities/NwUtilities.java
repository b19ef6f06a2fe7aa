package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwUtilities {
    public static boolean isJava17() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
