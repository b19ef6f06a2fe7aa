/* Stand-in for the platform's FetchOperation: runs a FetchSpecification through NateService. */
package net.sysaza.dataaccess.nate;

import java.util.Optional;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class FetchOperation {
    private final NwContext nwCtx;
    private final FetchSpecification specification;

    FetchOperation(final NwContext nwCtx, final FetchSpecification specification) {
        this.nwCtx = nwCtx;
        this.specification = specification;
    }

    public ResultSet execute() throws NwException {
        return new ResultSet(specification.getTable(), NateService.fetch(nwCtx, specification).iterator());
    }

    public Optional<NateRecord> findFirst() throws NwException {
        return NateService.fetch(nwCtx, specification).stream().findFirst()
                .map(doc -> new NateRecord(specification.getTable(), doc));
    }
}
