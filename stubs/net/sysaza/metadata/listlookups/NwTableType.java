package net.sysaza.metadata.listlookups;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum NwTableType {
    Component, Sub;
    public static NwTableType getEnum(String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isPersisted() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
