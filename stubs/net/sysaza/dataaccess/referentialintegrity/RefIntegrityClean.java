package net.sysaza.dataaccess.referentialintegrity;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class RefIntegrityClean {
    public RefIntegrityClean(NwContext nwCtx) {
    }
    public void execute() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
