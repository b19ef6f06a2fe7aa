package net.sysaza.datasource;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataSourceFactory {
    public static DataSource getDataSource(NwContext nwCtx, Document params) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static DataSource getDataSource(NwContext nwCtx, DataSourceConfig config) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String getDataSourceConfigValue(NwContext nwCtx, String table, String name, String currentValue) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
