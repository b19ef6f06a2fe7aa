package net.sysaza.dataimport.mapping;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

class MappingIndex {
    MappingIndex(String index, String header, String dataItem, MasterMapping mapping) {
    }
    boolean isEmpty() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    String getIndex() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    String getName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    MasterMapping getMapping() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
