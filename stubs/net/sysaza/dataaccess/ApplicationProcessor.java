package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class ApplicationProcessor {
    public static ApplicationProcessor createApp(NwContext nwCtx, String application, String table) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
