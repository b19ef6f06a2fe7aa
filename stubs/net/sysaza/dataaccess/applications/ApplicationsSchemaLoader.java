package net.sysaza.dataaccess.applications;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class ApplicationsSchemaLoader {
    public ApplicationsSchemaLoader() {
    }
    public void loadSchema(NwContext nwCtx, Document appDoc, boolean flag) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
