package net.sysaza.coretotenantslimer;

import net.sysaza.coretotenantslimer.configs.SlimerConfig;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbInsertResult;
import net.sysaza.nwdb.nwdbimpl.NwDbInsertStatementLowLevelBuilder;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Inserts tenant records into the Tenant DB.
 * <p>
 * This class makes sure that all important tenancy data is set properly. The
 * following items are done to each record inserted:
 * <ul>
 * <li>
 * The tenant stripe is set using the current context.</li>
 * </ul>
 *
 */
public class TenantInsert implements AutoCloseable {
    private final NwContext nwCtx;
    private final SlimerConfig config;
    /** JDBC connection to the Tenant DB. */
    private final NwDbConnection conn;
    
    /**
     * Opens the connection for inserting Tenant information.
     * 
     * @param nwCtx The current context.
     * @param config The config holding the target table.
     * @throws NwException 
     */
    TenantInsert(NwContext nwCtx, SlimerConfig config)
            throws NwException{
        this.nwCtx = nwCtx;
        this.config = config;
        // An uncached connection of its own, typed by the target table, carries the save points,
        // rollbacks and single commit of this run.
        this.conn = NwDbConnection.getUncachedConnection(nwCtx, config.getTargetTable().getType());
    }
    
    /**
     * Inserts a given record into the targeted table.
     * <p>
     * This method also ensures that the tenant reference exists on any and all
     * records inserted, so that it's very clear as to where this information came
     * from.
     * 
     * @param record The record to insert.
     * @return The number of records inserted.
     * @throws NwException 
     */
    public long insert(Document record)
            throws NwException{
        // Overwrites any stripe already on the record with the current tenant, changing the
        // caller's document in place. nwId must be a String or absent, since getString casts the
        // stored value.
        record.put("nwTenantStripe", nwCtx.getTenant());
        // Do not attempt NATE processing.
        NwDbInsertResult result = new NwDbInsertStatementLowLevelBuilder(nwCtx,
                config.getTargetTable().getTableEntry(), record)
                .setSkipNateProcessing(true)
                .setNwId(record.getString("nwId"))
                .build().execute(conn);
        return result.getNumberOfRecordsInserted();
    }

    /**
     * Set the normal, unnamed save point featred by JDBC.
     * 
     * @throws NwException 
     */
    public void setSavePoint()
            throws NwException {
        // Called before every insert, so rollBack discards only that insert.
        conn.setSavePoint();
    }
    
    /**
     * Rollback changes. The rollback wil only be ran to the last most unnamed save 
     * point set by JDBC.
     * 
     * @throws NwException 
     */
    public void rollBack()
            throws NwException{
        // Inserts made before the last save point stay pending; only the final commit makes them
        // durable.
        conn.rollback();
    }
    
    /**
     * Commits the insertions.
     *
     * @throws NwException
     */
    public void commit()
            throws NwException{
        conn.commit();
    }
    
    /**
     * Cleans up.
     * 
     * @throws NwException 
     */
    @Override
    public void close()
            throws NwException{
        if (conn != null) {
            conn.close();
        }
    }
    
}
