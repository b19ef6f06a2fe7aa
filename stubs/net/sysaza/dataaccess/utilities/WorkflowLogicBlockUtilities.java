/*
 * Stand-in for the platform's WorkflowLogicBlockUtilities: the platform keeps per-thread state of the workflow logic
 * blocks that reset() clears; the stand-in runs no workflow logic blocks, so there is no such state.
 */
package net.sysaza.dataaccess.utilities;

public class WorkflowLogicBlockUtilities {
    /** Clears the workflow logic block state of the thread (none in the stand-in). */
    public static void reset() {
        // nothing is kept between calls
    }
}
