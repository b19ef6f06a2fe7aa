/* Stand-in for the platform's SchemaFinder: the SQL schema that holds a BdmType's tables for the context's zone. */
package net.sysaza.nwdb.jdbc;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class SchemaFinder {
    public static String getSchema(final NwContext nwCtx, final BdmType bdmType) throws NwException {
        return RecordStore.schema(nwCtx, bdmType);
    }
}
