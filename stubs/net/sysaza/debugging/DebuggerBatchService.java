/*
 * Stand-in for the platform's debugger queue: a queued debug job runs right away. The handler is the class named
 * by the job's targetType; it runs in a context of its own (same user and workspace), committed when it succeeds.
 */
package net.sysaza.debugging;

import java.util.UUID;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;

import org.bson.Document;

public class DebuggerBatchService {
    private static final DebuggerBatchService SERVICE = new DebuggerBatchService();

    public static DebuggerBatchService getService(final NwContext nwCtx) {
        return SERVICE;
    }

    /** Runs the debug job now; returns its debug session id. */
    public String queueDebuggerBatchJob(final NwContext nwCtx, final Document debugDoc) throws NwException {
        final String targetType = debugDoc.getString("targetType");
        final DebugTargetHandler handler;
        try {
            handler = Class.forName(String.valueOf(targetType)).asSubclass(DebugTargetHandler.class)
                    .getDeclaredConstructor().newInstance().getInstance(UUID.randomUUID().toString());
        } catch (final ReflectiveOperationException | ClassCastException ex) {
            throw new NwException(ex, ErrorCode.BAD_TARGET_TYPE, String.valueOf(targetType), ex.toString());
        }
        NwServerLogger.info(() -> "Debug session " + handler.getDebugSessionId() + ": "
                + handler.getSummary(debugDoc, nwCtx.getLocale()), null);
        try (NwContext debugCtx = new NwUserContextBuilder(nwCtx.getUser()).setLifecycle(nwCtx.getLifecycle())
                .setApplication(nwCtx.getApplication()).build()) {
            if (handler.execute(debugCtx, debugDoc)) {
                debugCtx.commit();
            }
        }
        return handler.getDebugSessionId();
    }

    private enum ErrorCode implements StandInErrorCode {
        BAD_TARGET_TYPE;

        @Override
        public String message() {
            return "Debug target type {0} cannot be run: {1}";
        }
    }
}
