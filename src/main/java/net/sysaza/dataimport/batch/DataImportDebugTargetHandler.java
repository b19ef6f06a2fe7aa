/*
 * Runs a data import in debug mode through the debugger batch service instead of the regular batch
 * operator. submitDebugBatchRequest packs the import payload and the caller's nate id, lifecycle,
 * application and import name into a document and queues it. Later, execute reads those same keys
 * back: it swaps them into the context, attaches the debug handler, runs DataImportDriver with the
 * payload as template, and then restores the context. After a successful run, it sends a result
 * notification. The summary, notification message and results come from fixed message codes or an
 * empty document.
 */
package net.sysaza.dataimport.batch;

import java.util.Locale;

import net.sysaza.dataimport.DataImportDriver;
import net.sysaza.debugging.DebugMessageCode;
import net.sysaza.debugging.DebugTargetHandler;
import net.sysaza.debugging.DebuggerBatchService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportDebugTargetHandler extends DebugTargetHandler {

	DataImportDebugTargetHandler(String sessionId) {
		super(sessionId);
	}

	/**
	 * The no-argument form acts as a prototype; getInstance creates the per-session handler.
	 */
	public DataImportDebugTargetHandler() {}

	@Override
	public DebugTargetHandler getInstance(String sessionId) {
		return new DataImportDebugTargetHandler(sessionId);
	}

	@Override
	public String getNotificationMessage(Locale locale) {
		return DebugMessageCode.DATA_IMPORT_NOTIFICATION_MESSAGE.getMessage(locale);
	}

	@Override
	public String getSummary(final Document jobDetails, Locale locale) {
		// Uses the DataImportName that submitDebugBatchRequest stored, or "unknown" when that key
		// is absent.
		return DebugMessageCode.DATA_IMPORT_SUMMARY.getMessage(locale, jobDetails.get("DataImportName", "unknown"));
	}

	@Override
	public Document getResults(Locale locale) {
		// Debug runs return no result fields; the result notification is also sent with an empty
		// document.
		return new Document();
	}

	@Override
	public boolean execute(final NwContext ctx, final Document jobDetails) throws NwException {
		// Payload must be present, because the application lookup below dereferences it.
		final Document payload = jobDetails.get("Payload", Document.class);
		final String nateId = jobDetails.getString("nwNateId");
		// Application comes from the job document first, then from the payload's Application, and
		// finally from the literal "Debug Mode".
		final String app = jobDetails.get("Application", payload.get("Application", "Debug Mode"));
		final String lifecycle = jobDetails.getString("Lifecycle");

		NwServerLogger.debug(() -> String.format("Data Import Logic block debug job starting, logicBlock=%s, debugSessionId=%s",
				"DataImportStart", getDebugSessionId()));

		// Each context value is saved before it is overwritten, so the finally block can restore
		// the caller's nate id, lifecycle and application after the run.
		final String originalNateId = ctx.getNateId();
		ctx.setNateId(nateId);
		final String originalLifecycle = ctx.getLifecycle();
		ctx.setLifecycle(lifecycle);
		final String originalApplication = ctx.getApplication();
		ctx.setApplication(app);
		// The debug handler must be attached before the driver runs so that the import runs under
		// the debug handler; it is removed in the finally block even if the import throws.
		attachDebugHandlerToContext(ctx, "DataImportStart", app, ctx.getTransactionId());
		try {
			// Passing null as the job means this run has no batch job context; the driver's
			// template is the payload document that was queued.
			new DataImportDriver(ctx, null)
					.useTemplate(jobDetails.get("Payload", Document.class))
					.executeImport();
		} finally {
			removeDebugHandlerFromContext(ctx);
			ctx.setNateId(originalNateId);
			ctx.setLifecycle(originalLifecycle);
			ctx.setApplication(originalApplication);
		}

		// Only reached when executeImport does not throw; a thrown NwException skips the
		// notification and propagates to the caller.
		sendResultNotification(ctx, new Document());

		NwServerLogger.debug(() -> String.format("Data Import Logic block debug job completed, logicBlock=%s, debugSessionId=%s",
				"DataImportStart", getDebugSessionId()));
		return true;
	}

	/**
	 * Builds the document that execute and getSummary later read, so the key names here must match
	 * theirs. It returns the debug session id issued by the debugger batch service.
	 */
	public static String submitDebugBatchRequest(final NwContext nwContext, final Document lbPayloadDoc, final String dataImportName) throws NwException {
		final Document debugDoc = new Document();
		// targetType holds this class's name.
		debugDoc.put("targetType", DataImportDebugTargetHandler.class.getName());
		debugDoc.put("Payload", lbPayloadDoc);
		debugDoc.put("nwNateId", nwContext.getNateId());
		debugDoc.put("Lifecycle", nwContext.getLifecycle());
		debugDoc.put("Application", nwContext.getApplication());
		debugDoc.put("DataImportName", dataImportName);

		final String debugId = DebuggerBatchService.getService(nwContext).queueDebuggerBatchJob(nwContext, debugDoc);
		NwServerLogger.debug(() -> String.format("Data Import Logic block debug request submitted, DataImport=%s, debugSessionId=%s",
				dataImportName, debugId));
		return debugId;
	}
}
