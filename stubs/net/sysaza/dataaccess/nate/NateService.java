package net.sysaza.dataaccess.nate;

import net.sysaza.nwcontext.NwContext;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NateService {
    public static NateService getService() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public FetchOperation createFetchOperation(NwContext nwCtx, FetchSpecification specification) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public InsertOperation createInsertOperation(NwContext nwCtx, NateRecord record) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public UpdateOperation createUpdateOperation(NwContext nwCtx, NateRecord record) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
