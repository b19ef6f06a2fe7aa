package net.sysaza.dataaccess.autofields;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class AutomaticNumberPattern {
    public static AutomaticNumberPattern load(NwContext nwCtx, String table, String dataItem) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public AutomaticNumberDefinition getDefinition(Document record) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
