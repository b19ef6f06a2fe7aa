package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LookupProcessor {
    public static Document getLookup(NwContext nwCtx, String lookupName, String key) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Document getMainLookup(NwContext nwCtx, String lookupName) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String getLookupDisplay(NwContext nwCtx, String lookupName, String key) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static Set<String> getLookupKeys(NwContext nwCtx, String lookupName) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
