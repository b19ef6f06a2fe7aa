package net.sysaza.dataimport.utils;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataImportNullProfile {
    public DataImportNullProfile() {
    }
    public DataImportNullProfile add(List<String> nullValues) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public DataImportNullProfile add(DataImportOptions options) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String process(DataImportMappingsObject mapping, DataDictBuilder dataItem, String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
