package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Static helpers that turn an export's filters and workflow filters into the BSON query document
 * passed to the find.
 */
class DataExportFilter {

    private DataExportFilter() {
        // Utility class
    }

    /**
     * Generates the query document that evaluates the provided filters and workflow filters.
     * If an added key and value are given, a $gt condition on that key is included.
     * 
     * @param nwCtx - NwContext
     * @param bdm - Bdm of the table being filtered
     * 
     * @return a Document that is used in the final find method
     * 
     * @throws NwException 
     */
    static Document generateQuery(
            final NwContext nwCtx, 
            final BdmProcessor bdm,
            final List<DataExportFilterObject> filter,
            final List<DataExportWFObject> workflowFilter,
            final String addedKey,
            final String addedValue) throws NwException {
        
        final Document query = new Document();
        
        // Added only when both key and value are non-empty. The value stays a String, so $gt
        // compares against string values.
        if (!StringUtils.isAnyEmpty(addedKey, addedValue)) {
            query.put(addedKey, new Document("$gt", addedValue));
        }
        
        // && binds tighter than ||, so a null bdm returns only the added-key condition even when
        // filters are present.
        if ((filter == null || filter.isEmpty()) && (workflowFilter == null || workflowFilter.isEmpty()) || bdm == null) {
            return query;
        }
        
        final List<Document> andQuery = new ArrayList<>();
        final List<Document> orQuery = new ArrayList<>();

        if (filter != null) {
            // Each filter is added to the And or the Or list according to its query group.
            for (final DataExportFilterObject exFilter : filter) {
                singleFilterHandler(nwCtx, bdm, exFilter, andQuery, orQuery);
            }
        }

        final List<Document> workflowQuery = DataExportFilterHandler.createWorkflowQuery(nwCtx, bdm, workflowFilter);
        
        // The document holding the optional $gt condition is combined with the filter and workflow
        // parts.
        return DataExportFilterHandler.createCombinationQuery(andQuery, orQuery, workflowQuery, query);
    }
    
    /**
     * Handles the generation of a single filter document.
     * @param nwCtx
     * @param bdm
     * @param exFilter
     * @throws NwException 
     */
    private static void singleFilterHandler(final NwContext nwCtx, final BdmProcessor bdm,
            final DataExportFilterObject exFilter, final List<Document> andQuery, final List<Document> orQuery) throws NwException {
        // A filter with no key or no from value adds no condition and raises no error.
        if (StringUtils.isAnyEmpty(exFilter.getExportKey(), exFilter.getExportFromValue())) {
            return;
        }
        final DataDictBuilder ddItem = evaluateDataDictBuilder(nwCtx, bdm, exFilter);
        final String subDataItem = exFilter.getExportSubKey();
        
        // Depth starts at 0, which allows the caster one hop through an object schema.
        final Object value = DataExportFilterCaster.castValue(nwCtx, ddItem, exFilter.getExportFromValue(), subDataItem, 0);
        final Document queryDoc = DataExportFilterHandler.createQueryDoc(
                nwCtx,
                ddItem,
                subDataItem,
                exFilter.getExportOp(),
                value,
                exFilter.getTableToFilterOn()
            );
        
        // Group names match exactly and case-sensitively; any other value, including null, fails
        // the whole export.
        if (StringUtils.equals(exFilter.getExportQueryGroup(), "And")) {
            andQuery.add(queryDoc);
        } else if (StringUtils.equals(exFilter.getExportQueryGroup(), "Or")) {
            orQuery.add(queryDoc);
        } else {
            throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_EXPORT_QUERY_GROUP);
        }
    }
    
    /**
     * Evaluates whether or not a certain combination of table, primaryTable, and tableData Item is a 
     * valid combination.  Using these values, we generate the DataDictBuilder associated with the item
     * in question, and we return it to the caller.
     * 
     * @param filterContext - NwContext passed in as the export context
     * @param tableDataItemIsOver - BdmProcessor with the main table and potential joinTables populated
     * @param filterObject - filterObject containing the specific information needed to generate the proper DataDictBuilder item
     *                       Includes information like the dataItem, primaryTable, and table (secondary or subtable)
     * 
     * @return a DataDictBuilder item if the combination is valid
     * 
     * @throws NwException 
     */
    private static DataDictBuilder evaluateDataDictBuilder(
                final NwContext filterContext, 
                final BdmProcessor tableDataItemIsOver,
                final DataExportFilterObject filterObject) throws NwException {
        DataDictBuilder dataItemToBeFilteredOn;
        
        if (tableDataItemIsOver.isJoin()) {
            // In the case of a join, we will need to gather the DataDictItem from either
            // the primaryTable or the provided secondary table.
            // If we cannot find the key to filter on, we throw an error because we do not know what we are filtering on
            final String primaryTableName = tableDataItemIsOver.getPrimaryJoinTable();
            
            // If provided filter item names the primary join table, we throw an exception
            // because the primary table is filtered on when no table is provided
            if (!StringUtils.isEmpty(filterObject.getTableToFilterOn()) && StringUtils.equals(primaryTableName, filterObject.getTableToFilterOn())) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.PROVIDED_PRIMARY_JOIN_TO_FILTER);
            } else if (StringUtils.isEmpty(filterObject.getTableToFilterOn())) {
                // There is no provided table to filter on, so we use the primary join table.
                final BdmProcessor primaryBdm = BdmProcessor.createBdmProcessor(filterContext, tableDataItemIsOver.getPrimaryJoinTable());
                dataItemToBeFilteredOn = primaryBdm.getDataItem(filterObject.getExportKey());
            } else {
                // We are given a provided table, so we must verify the table is part of the join and then verify the data item provided
                if (!tableDataItemIsOver.getJoinTables().contains(filterObject.getTableToFilterOn())) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.PROVIDED_TABLE_NOT_ON_JOIN);
                }
                // this is a valid table so we can create the associated BdmProcessor and verify the data item is valid
                final BdmProcessor secondaryBdm = BdmProcessor.createBdmProcessor(filterContext, filterObject.getTableToFilterOn());
                dataItemToBeFilteredOn = secondaryBdm.getDataItem(filterObject.getExportKey());
            }
        } else {
            // If there is a provided secondary table in the case of a non join, we must throw an exception
            if (!StringUtils.isEmpty(filterObject.getTableToFilterOn())) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.PROVIDED_TABLE_TO_FILTER_NON_JOIN);
            }
            dataItemToBeFilteredOn = tableDataItemIsOver.getDataItem(filterObject.getExportKey());
        }
        // Reached when the key is unknown on whichever table was resolved above; the error names
        // the key.
        if (dataItemToBeFilteredOn == null) {
            throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_FILTER, new String[] {filterObject.getExportKey()});
        }
        return dataItemToBeFilteredOn;
    }
    
}
