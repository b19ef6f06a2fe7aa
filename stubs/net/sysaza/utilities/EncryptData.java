package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class EncryptData {
    public static String getDecryptedValue(String fieldName, Object encryptedValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
