package net.sysaza.datasource;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataSourceConfig {
    public DataSourceConfig() {
    }
    public static DataSourceConfig fromDoc(Document templateDoc) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setTable(String table) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setGroupId(String groupId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
