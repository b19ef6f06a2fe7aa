package net.sysaza.dataaccess.nate;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class FetchSpecification {
    public static class Builder {
        public Builder() {
        }
        public FetchSpecification.Builder setTable(String table) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public FetchSpecification.Builder setFilterCriteria(Document filterCriteria) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public FetchSpecification.Builder setSortOrder(List<String> sortOrder) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public FetchSpecification build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
