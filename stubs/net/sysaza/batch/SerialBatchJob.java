/* Stand-in for the platform's SerialBatchJob: a job that runs in one piece on its job context. */
package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public abstract class SerialBatchJob implements BatchJob, java.io.Serializable {
    private final transient BatchJobContext jobContext;

    protected SerialBatchJob(final BatchJobContext jobContext) {
        this.jobContext = jobContext;
    }

    public BatchJobContext getJobContext() {
        return jobContext;
    }

    /** False once a stop of the job has been asked for (status STOPPING or STOPPED): the job should end. */
    public boolean checkJobContext() {
        final BatchJobStatus status = jobContext.getStatus();
        return status != BatchJobStatus.STOPPING && status != BatchJobStatus.STOPPED;
    }

    public abstract void execute(NwContext nwUserContext) throws NwException;
}
