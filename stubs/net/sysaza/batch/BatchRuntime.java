/*
 * Stand-in for the platform's batch runtime: submit finds the BatchJobFactory registered (java.util.ServiceLoader)
 * for the job's type, makes the job and runs it at once on the job context's NwContext, then commits (SUCCESS) or
 * rolls back. Each job context stays readable by its id (getJob) with its status, progress, results and notification.
 */
package net.sysaza.batch;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;

public class BatchRuntime {
    private static final Map<String, BatchJobContext> JOBS = new ConcurrentHashMap<>();
    private static final Operator OPERATOR = new Operator() {
        @Override
        public String submit(final BatchJobContext jobContext) throws NwException {
            return run(jobContext);
        }

        @Override
        public BatchJobContext getJob(final String jobId) {
            return jobId == null ? null : JOBS.get(jobId);
        }
    };

    public static BatchRuntime.Services getServices() {
        return () -> OPERATOR;
    }

    private static String run(final BatchJobContext jobContext) throws NwException {
        final BatchJobFactory factory = ServiceLoader.load(BatchJobFactory.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(f -> f.getTypes().contains(jobContext.getType()))
                .findFirst()
                .orElseThrow(() -> new NwException(ErrorCode.NO_FACTORY, String.valueOf(jobContext.getType())));
        if (!factory.getParametersClass().isInstance(jobContext.getParameters())) {
            throw new NwException(ErrorCode.WRONG_PARAMETERS, String.valueOf(jobContext.getType()),
                    factory.getParametersClass().getName());
        }
        final BatchJob job = factory.getJobInstance(jobContext);
        final NwContext nwCtx = jobContext.getNwContext();
        JOBS.put(jobContext.getNwId(), jobContext);
        NwServerLogger.debug(() -> "Batch job " + jobContext.getNwId() + " " + jobContext.getType() + " starting: "
                + jobContext.getParameters().getSummary(nwCtx));
        boolean thrown = false;
        try {
            job.execute(nwCtx);
        } catch (final Exception ex) {
            thrown = true;
            jobContext.setError(ex.getMessage() == null ? ex.toString() : ex.getMessage());
            NwServerLogger.warning(() -> "Batch job " + jobContext.getNwId() + " failed", ex);
        }
        final BatchJobStatus status = jobContext.getStatus();
        if (status == BatchJobStatus.STOPPING) {
            jobContext.setStatus(BatchJobStatus.STOPPED);
        } else if (status == null || status == BatchJobStatus.PROCESSING) {
            jobContext.setStatus(thrown ? BatchJobStatus.FAILED : BatchJobStatus.SUCCESS);
        }
        if (jobContext.getStatus() == BatchJobStatus.SUCCESS) {
            nwCtx.commit();
        } else {
            nwCtx.rollback("batch job " + jobContext.getStatus());
        }
        jobContext.setNotification(job.getNotificationStatus(), job.getNotificationMessage(nwCtx),
                job.getNotificationDetails(nwCtx));
        return jobContext.getNwId();
    }

    public interface Operator {
        String submit(BatchJobContext jobContext) throws NwException;

        /** The context of a submitted job, or null for an unknown id. */
        BatchJobContext getJob(String jobId);
    }

    public interface Services {
        BatchRuntime.Operator getOperator();
    }

    private enum ErrorCode implements StandInErrorCode {
        NO_FACTORY("No batch job factory is registered for job type {0}"),
        WRONG_PARAMETERS("Job type {0} takes parameters of class {1}");

        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        @Override
        public String message() {
            return message;
        }
    }
}
