/*
 * Builds one filter document from a group of lookups for a single row, then queries the related
 * table for the matching record's nwId. The constructor takes each lookup's value from a support
 * id, a constant or the row, passes it through cross-references when asked, and adds one field
 * condition. isEmpty then tells whether the group is absent, complete or only partly filled, and
 * findNwId demands exactly one match.
 */
package net.sysaza.dataimport.mappingtypes.tablelookups;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException.ErrorCode.MULTIPLE_TABLE_LOOKUP_RECORDS;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException.ErrorCode.NO_TABLE_LOOKUP_RECORDS;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException.ErrorCode.PARTIAL_LOOKUP_QUERY;
import static net.sysaza.dataimport.utils.DataImportOptions.OptionType.CASE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.utilities.CrossRefHandler;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementHighLevelBuilder;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class TableLookupQuery {

    private Document queryDoc = new Document();
    /**
     * Number of lookups in the group, compared with the filter size to detect a partly filled row.
     */
    private int querySize;

    TableLookupQuery(DataImportParsedRow rowIn,
            List<DataImportTableLookup> lookups,
            CrossRefHandler crossRefHandler) {
        this(rowIn, lookups, null, crossRefHandler);
    }

    TableLookupQuery(DataImportParsedRow rowIn,
            List<DataImportTableLookup> lookups,
            Map<String, String> supports,
            CrossRefHandler crossRefHandler) {
        querySize = lookups.size();

        for (DataImportTableLookup lookup : lookups) {
            String index = lookup.getIndex();
            String lookupField = lookup.getLookupField();
            final String lookupValue;

            // Dependent lookups take the id resolved by the supporting group whose key equals this
            // lookup's index; without a supports map, as in the supporting pass, they fall through
            // to the constant or row value.
            if (lookup.isDependent() && supports != null) {
                lookupValue = supports.get(index);
            } else if (lookup.isConstant()) {
                lookupValue = lookup.getSourceField();
            } else {
                lookupValue = rowIn.get(index);
            }

            // An empty value adds no condition, which isEmpty later reports as an empty or partial
            // query.
            if (StringUtils.isEmpty(lookupValue)) {
                continue;
            }

            String crossRefValue = lookupValue;
            if (lookup.isCheckCrossRef()) {
                crossRefValue = CrossRefHandler.processSingle(crossRefHandler, lookup.getDataItemName(), lookupValue);
            }

            if (lookup.isCompositeLookupField()) {
                // Example: lookup field "contact" with inner field "lastName" gives the key
                // "$ex_contact:lastName".
                lookupField = "$ex_" + lookupField + ":" + lookup.getCompositeLookupField();
            }

            // With CASE the value is kept as is; otherwise it is lowercased and wrapped in a
            // $nocase condition. Two lookups with the same field share one key, so the filter ends
            // up smaller than querySize.
            if (lookup.getOptions().hasOption(CASE)) {
                queryDoc.put(lookupField, crossRefValue);
            } else {
                queryDoc.put(lookupField, new Document("$nocase", crossRefValue.toLowerCase()));
            }
        }
    }

    String findNwId(NwContext nwCtx, String table) throws NwException {
        List<Document> records = executeLookup(nwCtx, table);

        // Zero matches and more than one match both raise errors naming the table and the filter;
        // only a single match yields its nwId.
        if (records.isEmpty()) {
            throw new NwSysDataImportsProcessException(NO_TABLE_LOOKUP_RECORDS, table, queryDoc.toString());
        } else if (records.size() > 1) {
            throw new NwSysDataImportsProcessException(MULTIPLE_TABLE_LOOKUP_RECORDS, table, queryDoc.toString());
        }

        return records.get(0).getString("nwId");
    }


    List<Document> executeLookup(NwContext nwCtx, String table) throws NwException {

        List<Document> results = new ArrayList<>();
        // The connection type comes from the table's BDM; connection and result set close when the
        // block exits, even after the read stops early.
        BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwCtx, table);

        try (NwDbConnection nwDbConn = NwDbConnection.getConnection(nwCtx, bdm.getBdmType());
                NwDbQueryResultSet resultSet = new NwDbQueryStatementHighLevelBuilder(nwCtx, table)
                    .setFilterCriteria(queryDoc)
                    .setStreamMode(true)
                    .build()
                    .execute(nwDbConn)) {

            // Two records are enough to detect an ambiguous lookup.
            while (resultSet.hasNext() && results.size() < 2) {
                results.add(resultSet.next());
            }
        }

        return results;
    }


    /**
     * Returns true when no lookup in the group had a value and false when each one added a
     * condition; otherwise it throws PARTIAL_LOOKUP_QUERY. Example: a group of three with values
     * for two gives size 2 against 3 and throws.
     */
    boolean isEmpty() throws NwSysDataImportsProcessException {
        if (queryDoc.isEmpty()) {
            return true;
        } else if (queryDoc.size() == querySize) {
            return false;
        } else {
            throw new NwSysDataImportsProcessException(PARTIAL_LOOKUP_QUERY, queryDoc.toString());
        }
    }
}
