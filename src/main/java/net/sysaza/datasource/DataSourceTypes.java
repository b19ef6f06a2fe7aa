package net.sysaza.datasource;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum DataSourceTypes {
    S3, SFTP, EXTERNAL;
    public static DataSourceTypes get(String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getDisplay() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
