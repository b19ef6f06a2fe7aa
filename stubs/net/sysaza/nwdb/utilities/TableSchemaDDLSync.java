package net.sysaza.nwdb.utilities;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class TableSchemaDDLSync {
    public static void createTable(NwContext nwCtx, Document tableSchemaDoc, NwDbConnection conn) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void refreshIndexes(NwContext nwCtx, Document oldTableSchemaDoc, Document tableSchemaDoc, NwDbConnection conn, boolean flag) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
