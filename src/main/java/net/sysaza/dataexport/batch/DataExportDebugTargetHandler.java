package net.sysaza.dataexport.batch;

import java.util.Locale;

import net.sysaza.dataexport.DataExportDriver;
import net.sysaza.debugging.DebugMessageCode;
import net.sysaza.debugging.DebugTargetHandler;
import net.sysaza.debugging.DebuggerBatchService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Data Export specific implementation of debug target handler.
 *
 */
public class DataExportDebugTargetHandler extends DebugTargetHandler {

    // Construct the Debug specific Target Handler
    DataExportDebugTargetHandler(String sessionId) {
        // Package-private; other code reaches it through getInstance with a session id.
        super(sessionId);
    }

    // Construct the standard Target Handler
    public DataExportDebugTargetHandler() {
        super();
    }

    /**
     * Each call builds a new handler bound to the given session.
     */
    @Override
    public DebugTargetHandler getInstance(String sessionId) {
        // Return the Debug specific Target Handler
        return new DataExportDebugTargetHandler(sessionId);
    }

    @Override
    public String getNotificationMessage(Locale locale) {
        return DebugMessageCode.DATA_EXPORT_NOTIFICATION_MESSAGE.getMessage(locale);
    }

    @Override
    public String getSummary(Document jobDetails, Locale locale) {
        // Falls back to "unknown" when the job details have no DataExportName.
        return DebugMessageCode.DATA_EXPORT_SUMMARY.getMessage(locale, jobDetails.get("DataExportName", "unknown"));
    }

    @Override
    public Document getResults(Locale locale) {
        // Debug runs always report an empty result document.
        return new Document();
    }



    /* (non-Javadoc)
     * @see net.sysaza.debugging.DebugTargetHandler#execute(net.sysaza.nwcontext.NwContext, org.bson.Document)
     */
    @Override
    public boolean execute(NwContext nwUserContext, Document jobDetails) throws NwException {
        // Take the export payload from the job and run the export under the debugger

        Document payload = jobDetails.get("Payload", Document.class);
        // These keys match the ones written by submitDebugBatchRequest. Application falls back to
        // "Debug Mode" when absent.
        String nateId = jobDetails.getString("nwNateId");
        String app = jobDetails.get("Application", "Debug Mode");
        String lifecycle = jobDetails.getString("Lifecycle");

        NwServerLogger.debug(() -> String.format(
                "Data Export Logic block debug job starting, logicBlock=%s, debugSessionId=%s", "DataExportRun", getDebugSessionId()));

        // The context is borrowed: user, lifecycle and application are switched to the submitter's
        // values, and all three are restored in the finally block even if the export throws.
        String originalNateId = nwUserContext.getNateId(); // restored once the export has run
        nwUserContext.setNateId(nateId);          // set the NateId of the submitting user

        String originalLifecycle = nwUserContext.getLifecycle();
        nwUserContext.setLifecycle(lifecycle);          // set the Lifecycle of the submitting user

        String originalApplication = nwUserContext.getApplication();
        nwUserContext.setApplication(app);

        // Attached after the switch, so it gets the submitter's application and the current
        // transaction id.
        attachDebugHandlerToContext(nwUserContext, "DataExportRun", app,
                nwUserContext.getTransactionId());

        try {
            // This driver is built from the payload document, not from a batch job.
            DataExportDriver driver = new DataExportDriver(nwUserContext, payload);
            driver.executeExport();

        } finally {
            // The debug handler is removed before the original values are put back.
            removeDebugHandlerFromContext(nwUserContext);
            nwUserContext.setNateId(originalNateId);
            nwUserContext.setLifecycle(originalLifecycle);
            nwUserContext.setApplication(originalApplication);
        }

        // Send the notification with an empty result
        sendResultNotification(nwUserContext, new Document());

        // Reached only when the export did not throw; otherwise the exception leaves after the
        // finally block and no notification is sent.
        NwServerLogger.debug(() -> String.format(
                "Data Export Logic block debug job completed, logicBlock=%s, debugSessionId=%s", "DataExportStart", getDebugSessionId()));

        return true;
    }


    /**
     * Sends a debugger batch request to process the Logic Block
     *
     * @param nwContext The current nwContext
     * @param lbPayloadDoc The logic block payload document
     * @param dataExportName The data export name
     * @return The debug session ID
     * @throws NwException if we have a problem queueing the batch request
     */
    public static String submitDebugBatchRequest(NwContext nwContext, Document lbPayloadDoc, String dataExportName)
            throws NwException {

        Document debugDoc = new Document();

        // These key names are the ones execute reads back.
        debugDoc.put("targetType", DataExportDebugTargetHandler.class.getName());
        debugDoc.put("Payload", lbPayloadDoc);
        // Captured from the submitting context so the debug run executes as that user, lifecycle
        // and application.
        debugDoc.put("nwNateId", nwContext.getNateId());
        debugDoc.put("Lifecycle", nwContext.getLifecycle());
        debugDoc.put("Application", nwContext.getApplication());
        debugDoc.put("DataExportName", dataExportName);

        // get the debug batch service
        String debugId = DebuggerBatchService.getService(nwContext).queueDebuggerBatchJob(nwContext, debugDoc);

        NwServerLogger.debug(() -> String.format(
                "Data Export Logic block debug request submitted, DataExport=%s, debugSessionId=%s", dataExportName, debugId));

        return debugId;
    }
}
