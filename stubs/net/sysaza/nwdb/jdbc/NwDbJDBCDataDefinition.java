package net.sysaza.nwdb.jdbc;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbJDBCDataDefinition implements AutoCloseable {
    public NwDbJDBCDataDefinition(NwDbConnection connection, String tableName, BdmType bdmType) throws NwException {
    }
    public boolean tableExists() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void createTable() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
