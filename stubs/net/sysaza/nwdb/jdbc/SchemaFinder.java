package net.sysaza.nwdb.jdbc;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class SchemaFinder {
    public static String getSchema(NwContext nwCtx, BdmType bdmType) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
