package net.sysaza.coretotenantslimer.configs;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Determines what table is slimed.
 * <p>
 * The most important part of this interface is as to where those tables
 * are expected to be persistent.
 *
 */
public interface SlimerConfig {
    
    /**
     * What data table to fetch Tenant data.
     * @return The name and type to fetch data from.
     */
    TableInfo getSourceTable();
    
    /**
     * Where to insert the Tenant data.
     * <p>
     * The only tableInfo that is acceptable to be returned by this method is a
     * Tenant DB Table.
     * 
     * @return The name of the table to place Tenant data into (Tenant DB).
     */
    TableInfo getTargetTable();
    
    /**
     * Set up everything needed for each record. Used to set up functions that
     * are specific to the data.
     * 
     * @param nwCtx The current context.
     * @param report The report that is passed back to the user.
     * @throws NwException 
     */
    default void setUp(NwContext nwCtx, List<String> report)
            throws NwException{
        // NoOp
    }

    /**
     * Processes the data being passed in to create new records fo the
     * <code>TableName</code> of the Tenant's Tenancy.
     *
     * @param oldRecord Old Tenancy record from the Core to be inserted into the
     * Tenant DB.
     * @return The new Tenancy record that was associated to the Tenant.
     */
    default CoreToTenantSlimerData prepData(Document oldRecord) {
        // By default each source row becomes one target row unchanged; insert later sets its
        // nwTenantStripe.
        var data = new CoreToTenantSlimerData();
        data.addData(oldRecord);
        return data;
    }

    /**
     * Table information.
     * Stores the table and type associated to it.
     */
    class TableInfo {
        private final String name;
        private final BdmType type;
        private final Map.Entry<String, BdmType> tableEntry;

        /**
         * The constructor is package-private, so only configs in this package create table infos.
         * The entry is built once and then shared.
         */
        TableInfo(String name, BdmType type) {
            this.name = name;
            this.type = type;
            // Pairs the name with its BdmType as the table entry that the query and insert
            // builders take.
            this.tableEntry = new AbstractMap.SimpleEntry<>(name, type);
        }

        public String getName() {
            return name;
        }

        public BdmType getType() {
            return type;
        }
        
        public Map.Entry<String, BdmType> getTableEntry() {
            return tableEntry;
        }        
    }

}
