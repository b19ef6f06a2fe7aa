/* Stand-in for the platform's InsertOperation: inserts one NateRecord through NateService. */
package net.sysaza.dataaccess.nate;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class InsertOperation {
    private final NwContext nwCtx;
    private final NateRecord record;

    InsertOperation(final NwContext nwCtx, final NateRecord record) {
        this.nwCtx = nwCtx;
        this.record = record;
    }

    public NateRecord execute() throws NwException {
        return NateService.insert(nwCtx, record);
    }
}
