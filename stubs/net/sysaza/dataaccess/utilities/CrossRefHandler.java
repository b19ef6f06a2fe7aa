package net.sysaza.dataaccess.utilities;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class CrossRefHandler {
    public CrossRefHandler(NwContext nwCtx, String system, Collection<String> dataItems) throws NwException {
    }
    public CrossRefHandler(NwContext nwCtx, String system, Collection<String> dataItems, boolean flag) throws NwException {
    }
    public void process(Document doc) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String processSingle(CrossRefHandler handler, String dataItem, String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
