/* Stand-in for the platform's UpdateOperation: replaces one stored record (by nwId) through NateService. */
package net.sysaza.dataaccess.nate;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class UpdateOperation {
    private final NwContext nwCtx;
    private final NateRecord record;

    UpdateOperation(final NwContext nwCtx, final NateRecord record) {
        this.nwCtx = nwCtx;
        this.record = record;
    }

    public NateRecord execute() throws NwException {
        return NateService.update(nwCtx, record);
    }
}
