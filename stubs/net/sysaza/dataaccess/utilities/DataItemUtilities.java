package net.sysaza.dataaccess.utilities;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataItemUtilities {
    public static Document readDataItem(NwContext nwCtx, String dataItemName, String lifecycle) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static String getListSynonym(NwContext nwCtx, Document appDoc, String fieldName, Document dataItemDoc) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
