package net.sysaza.coretotenantslimer;

import java.util.Map;

import net.sysaza.coretotenantslimer.configs.SlimerConfig;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Fetches Tenant data from the Core.
 * <p>
 * This expects the tenant entry to be a streaming JDBC query.
 *
 */
public class TenantCoreFetch implements AutoCloseable{
    /**
     * Tells the query builder to treat the filter field nwTenantStripe as text.
     */
    private static final Map<String, NwDataFieldType> TENANT_FIELD_TYPE =
                Map.of("nwTenantStripe", NwDataFieldType.TEXT);
    private final NwContext nwCtx;
    private final SlimerConfig config;
    /** JDBC Connection to fetch the Tenancy records. */
    private final NwDbConnection conn;
    /** Fetched Tenant records from the Core. */
    private NwDbQueryResultSet result;
    
    /**
     * Fetches the Tenant records from the targeted table.
     * 
     * @param nwCtx The current context.
     * @param config The config holding the Tenant Table to fetch records from.
     * @throws NwException 
     */
    public TenantCoreFetch(NwContext nwCtx, SlimerConfig config)
            throws NwException{
        this.nwCtx = nwCtx;
        this.config = config;
        // The connection type follows the source table's BdmType, so records are read from the
        // side that config names.
        this.conn = NwDbConnection.getConnection(nwCtx, config.getSourceTable().getType());
    }
    
    /**
     * Fetches all valid Tenancies that are currently belonging to the Tenant.
     * 
     * @throws NwException 
     */
    public void fetch()
            throws NwException {
        // Automatic tenancy filtering is turned off and replaced by an explicit nwTenantStripe
        // filter on the connection's tenant. Stream mode reads rows as they are iterated. This
        // must run before getNext, because result stays null until then.
        result = new NwDbQueryStatementLowLevelBuilder(nwCtx,
                 config.getSourceTable().getTableEntry())
                .setSkipTenancy(true)
                .setStreamMode(true)
                .setFieldTypeMap(TENANT_FIELD_TYPE)
                .setFilterCriteria(new Document("nwTenantStripe", conn.getCtx().getTenant()))
                .build().execute(conn);
    }

    /**
     * Check for and prepare next record for retrevial.
     * 
     * @return True if and only if another record follows.
     */
    public boolean getNext() {
            // Call this before each getRecord; only a true result guarantees that a record
            // follows.
            return result.hasNext();
    }

    /**
     * Get the current record.
     * 
     * @return The current record.
     */
    public Document getRecord(){
        return result.next();
    }
    
    /**
     * Clean up.
     * 
     * @throws NwException 
     */
    @Override
    public void close()
            throws NwException {
        // The finally block closes the connection even when closing the result set throws.
        try {
            if (result != null) {
                result.close();
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}
