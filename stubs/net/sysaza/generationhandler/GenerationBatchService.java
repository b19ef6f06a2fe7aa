/*
 * Stand-in for the platform's code generation queue: the stand-in generates no code, so queueing a generation of
 * applications or logic blocks only logs which ones would be generated.
 */
package net.sysaza.generationhandler;

import java.util.Set;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

public class GenerationBatchService {
    private static final GenerationBatchService SERVICE = new GenerationBatchService();

    public static GenerationBatchService getService() {
        return SERVICE;
    }

    public void queueApplicationGenerationAllBatchJob(final NwContext nwCtx, final String unknown1,
            final String unknown2, final boolean flag, final String unknown3, final Set<String> applicationIds)
            throws NwException {
        NwServerLogger.info(() -> "Generation of applications " + applicationIds + " in " + nwCtx, null);
    }

    public void queueLogicBlockGenerationAllBatchJob(final NwContext nwCtx, final String unknown1,
            final String unknown2, final String unknown3, final Set<String> logicBlockIds) throws NwException {
        NwServerLogger.info(() -> "Generation of logic blocks " + logicBlockIds + " in " + nwCtx, null);
    }
}
