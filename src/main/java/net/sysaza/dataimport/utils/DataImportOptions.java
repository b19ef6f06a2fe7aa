package net.sysaza.dataimport.utils;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataImportOptions {
    public DataImportOptions(String optionsRaw) {
    }
    public boolean hasOption(DataImportOptions.OptionType option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getOptionValue(DataImportOptions.OptionType option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean hasValue() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getValue() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public enum OptionType {
        CASE, SUPPORT;
        public String getValue() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
