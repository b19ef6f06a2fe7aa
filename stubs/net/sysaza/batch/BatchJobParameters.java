/* Stand-in for the platform's BatchJobParameters: what a job is submitted with. */
package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;

public interface BatchJobParameters {
    String getSummary(NwContext nwCtx);
}
