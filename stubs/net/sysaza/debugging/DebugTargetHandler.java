package net.sysaza.debugging;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public abstract class DebugTargetHandler {
    protected DebugTargetHandler() {
    }
    protected DebugTargetHandler(String sessionId) {
    }
    public abstract DebugTargetHandler getInstance(String sessionId);
    public abstract String getNotificationMessage(Locale locale);
    public abstract String getSummary(Document jobDetails, Locale locale);
    public abstract Document getResults(Locale locale);
    public abstract boolean execute(NwContext nwUserContext, Document jobDetails) throws NwException;
    public String getDebugSessionId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void attachDebugHandlerToContext(NwContext nwCtx, String logicBlockName, String application, String transactionOrJobId) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static void removeDebugHandlerFromContext(NwContext nwCtx) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void sendResultNotification(NwContext nwCtx, Document results) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
