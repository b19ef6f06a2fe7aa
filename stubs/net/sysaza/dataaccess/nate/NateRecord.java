package net.sysaza.dataaccess.nate;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NateRecord {
    public Document getDataDocument() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setDataDocument(Document dataDocument) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getNwId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder() {
        }
        public NateRecord.Builder table(String table) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NateRecord.Builder dataDocument(Document dataDocument) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NateRecord build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
