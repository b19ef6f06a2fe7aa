/* Stand-in for the platform's BatchJob: a job the batch runtime runs, and the notification it reports after. */
package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public interface BatchJob {
    BatchJobContext getJobContext();

    boolean checkJobContext();

    void execute(NwContext nwUserContext) throws NwException;

    NotificationStatus getNotificationStatus();

    String getNotificationMessage(NwContext nwContext);

    String getNotificationDetails(NwContext nwContext);
}
