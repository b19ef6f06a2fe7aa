package net.sysaza.metadata.listlookups;

import net.sysaza.dataimport.enums.specialmappingsubtypes.Currency;
import net.sysaza.dataimport.enums.specialmappingsubtypes.TableLookup;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum DataItemType {
    Address, Currency, Date, DateTime, Name, Number, Picture, TableLookup, Text, TextArea, TextEditor, Time, TrueFalse;
    public static DataItemType getEnum(String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getValue() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isNumber() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isText() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
