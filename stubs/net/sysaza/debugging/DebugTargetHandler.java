/*
 * Stand-in for the platform's DebugTargetHandler: what a debugger job runs (DebuggerBatchService makes one from the
 * class named by targetType). While attached, the debug session is kept on the context as property
 * nwDebugHandler; the result notification is logged.
 */
package net.sysaza.debugging;

import java.util.Locale;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public abstract class DebugTargetHandler {
    static final String HANDLER_PROPERTY = "nwDebugHandler";
    private final String sessionId;

    protected DebugTargetHandler() {
        this(null);
    }

    protected DebugTargetHandler(final String sessionId) {
        this.sessionId = sessionId;
    }

    public abstract DebugTargetHandler getInstance(String sessionId);

    public abstract String getNotificationMessage(Locale locale);

    public abstract String getSummary(Document jobDetails, Locale locale);

    public abstract Document getResults(Locale locale);

    public abstract boolean execute(NwContext nwUserContext, Document jobDetails) throws NwException;

    public String getDebugSessionId() {
        return sessionId;
    }

    public static void attachDebugHandlerToContext(final NwContext nwCtx, final String logicBlockName,
            final String application, final String transactionOrJobId) throws NwException {
        nwCtx.setProperty(HANDLER_PROPERTY, new Document("LogicBlock", logicBlockName)
                .append("Application", application).append("TransactionId", transactionOrJobId));
    }

    public static void removeDebugHandlerFromContext(final NwContext nwCtx) {
        nwCtx.setProperty(HANDLER_PROPERTY, null);
    }

    public void sendResultNotification(final NwContext nwCtx, final Document results) throws NwException {
        NwServerLogger.info(() -> "Debug session " + sessionId + ": " + getNotificationMessage(nwCtx.getLocale())
                + " " + results.toJson(), null);
    }
}
