/*
 * Stand-in for the platform's BatchJobContext: one submitted job (its id, type, parameters and the context that
 * submitted it) and what the job reports back: status, progress, results, and, once run, its notification.
 */
package net.sysaza.batch;

import java.util.UUID;

import net.sysaza.nwcontext.NwContext;

public class BatchJobContext {
    private final String nwId = UUID.randomUUID().toString();
    private final NwContext nwCtx;
    private final BatchJobType type;
    private final BatchJobParameters parameters;
    private final boolean debugLogicBlocks;
    private BatchJobStatus status;
    private String progress;
    private BatchJobResults results;
    private NotificationStatus notificationStatus;
    private String notificationMessage;
    private String notificationDetails;
    private String error;

    BatchJobContext(final Builder builder) {
        this.nwCtx = builder.nwCtx;
        this.type = builder.type;
        this.parameters = builder.parameters;
        this.debugLogicBlocks = nwCtx.getProperty(Boolean.class, "nwDebugLogicBlocks", Boolean.FALSE);
    }

    public void setStatus(final BatchJobStatus status) {
        this.status = status;
    }

    public BatchJobStatus getStatus() {
        return status;
    }

    public void setProgress(final String progress) {
        this.progress = progress;
    }

    public String getProgress() {
        return progress;
    }

    public void setJobResults(final BatchJobResults results) {
        this.results = results;
    }

    public BatchJobResults getJobResults() {
        return results;
    }

    public BatchJobParameters getParameters() {
        return parameters;
    }

    /** Logic blocks run under the debugger when the submitting context asks for it (property nwDebugLogicBlocks). */
    public boolean isDebugLogicBlocks() {
        return debugLogicBlocks;
    }

    /** The job id, returned by submit. */
    public String getNwId() {
        return nwId;
    }

    public BatchJobType getType() {
        return type;
    }

    NwContext getNwContext() {
        return nwCtx;
    }

    /** The job's notification, read from the job once it has run. */
    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getNotificationDetails() {
        return notificationDetails;
    }

    /** The message of what the job threw, or null. */
    public String getError() {
        return error;
    }

    void setNotification(final NotificationStatus status, final String message, final String details) {
        this.notificationStatus = status;
        this.notificationMessage = message;
        this.notificationDetails = details;
    }

    void setError(final String error) {
        this.error = error;
    }

    public static class Builder {
        private final NwContext nwCtx;
        private final BatchJobType type;
        private final BatchJobParameters parameters;

        public Builder(final NwContext nwCtx, final BatchJobType type, final BatchJobParameters parameters) {
            this.nwCtx = nwCtx;
            this.type = type;
            this.parameters = parameters;
        }

        public BatchJobContext build() {
            return new BatchJobContext(this);
        }
    }
}
