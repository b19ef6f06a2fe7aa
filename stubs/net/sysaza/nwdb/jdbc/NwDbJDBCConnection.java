package net.sysaza.nwdb.jdbc;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbJDBCConnection extends NwDbConnection {
    public NwDbJDBCConnection(NwContext nwCtx, Document dbDetails, boolean autoCommit) throws NwException {
    }
}
