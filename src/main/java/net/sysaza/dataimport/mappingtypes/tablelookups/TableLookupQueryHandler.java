/*
 * Resolves one row's table lookups and writes the ids to the output row. It is configured through
 * the fluent setters before use. Supporting groups must be resolved first, since their ids go into
 * supportValues, which value groups read for their dependent lookups. Lookups by nwId copy the id
 * from the row without a query. Each group's id, or null when the group had no values, goes out
 * under the group's key.
 */
package net.sysaza.dataimport.mappingtypes.tablelookups;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sysaza.dataaccess.utilities.CrossRefHandler;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class TableLookupQueryHandler {

    private NwContext nwCtx;
    private Map<String, String> tables;

    private CrossRefHandler crossRefHandler;
    private DataImportParsedRow rowIn;
    private DataImportRow rowOut;

    /**
     * Support key to resolved nwId for the current row, or null when that supporting group had no
     * values.
     */
    private Map<String, String> supportValues = new HashMap<>();


    TableLookupQueryHandler(NwContext nwCtx, Map<String, String> tables) {
        this.nwCtx = nwCtx;
        this.tables = tables;
    }

    public TableLookupQueryHandler setCrossRefHandler(CrossRefHandler crossRefHandler) {
        this.crossRefHandler = crossRefHandler;
        return this;
    }

    public TableLookupQueryHandler setRowIn(DataImportParsedRow rowIn) {
        this.rowIn = rowIn;
        return this;
    }

    public TableLookupQueryHandler setRowOut(DataImportRow rowOut) {
        this.rowOut = rowOut;
        return this;
    }

    /**
     * Supporting queries get no supports map, so any dependent lookup in them reads a constant or
     * the row instead.
     */
    void processSupportingLookups(Map<String, List<DataImportTableLookup>> supportLookups) throws NwException {
        for (Entry<String, List<DataImportTableLookup>> support : supportLookups.entrySet()) {
            String supportKey = support.getKey();
            List<DataImportTableLookup> supports = support.getValue();

            TableLookupQuery supportQuery = new TableLookupQuery(rowIn, supports, crossRefHandler);

            final String id;
            if (supportQuery.isEmpty()) {
                id = null;
            } else {
                String table = tables.get(supportKey);
                id = supportQuery.findNwId(nwCtx, table);
            }

            supportValues.put(supportKey, id);
        }
    }

    /**
     * No query is made: the row value at the lookup's index is written unchanged under the data
     * item name, even when empty or null.
     */
    void processNwIdLookups(Map<String, DataImportTableLookup> nwLookups) {
        for (Entry<String, DataImportTableLookup> nwLookup : nwLookups.entrySet()) {
            String field = nwLookup.getKey();
            DataImportTableLookup lookup = nwLookup.getValue();

            String id = rowIn.get(lookup.getIndex());
            rowOut.addField(field, id);
        }
    }

    /**
     * Run after processSupportingLookups; otherwise supportValues is empty, dependent lookups find
     * no value, and the query comes out empty or partial.
     */
    void processValueLookups(Map<String, List<DataImportTableLookup>> valueLookups) throws NwException {
        for (Entry<String, List<DataImportTableLookup>> lookup : valueLookups.entrySet()) {
            String lookupKey = lookup.getKey();
            List<DataImportTableLookup> lookups = lookup.getValue();

            TableLookupQuery lookupQuery = new TableLookupQuery(rowIn, lookups, supportValues, crossRefHandler);

            final String id;
            if (lookupQuery.isEmpty()) {
                id = null;
            } else {
                String table = tables.get(lookupKey);
                id = lookupQuery.findNwId(nwCtx, table);
            }

            rowOut.addField(lookupKey, id);
        }
    }
}
