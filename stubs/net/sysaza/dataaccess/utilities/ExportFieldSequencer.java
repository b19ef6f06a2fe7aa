package net.sysaza.dataaccess.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class ExportFieldSequencer implements java.util.Comparator<org.bson.Document> {
    public ExportFieldSequencer() {
    }
    public int compare(Document o1, Document o2) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
