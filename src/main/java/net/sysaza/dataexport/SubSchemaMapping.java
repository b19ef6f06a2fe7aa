/*
 * Expands a data item that holds an embedded schema. It builds a processor for the item's schema.
 * A component-type schema has each of its data items mapped under the parent schema. Any other
 * type is handed to a new MappingCreator that walks its columns with their dependencies. As in the
 * lookup mapping, the shared dependency chain skips an item name already expanded, and BDM and
 * workflow failures are rethrown as data-export exceptions.
 */
package net.sysaza.dataexport;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

class SubSchemaMapping extends DefaultMapping {

    private final NwContext mappingContext;
    private final Set<String> dependencyChain;

    SubSchemaMapping(final NwContext mappingContext, final Set<String> dependencyChain, final MappingCreator mappingCreator,
            final String tableMappingIsOver, final String primaryDataItem, final String exportColumnName) {
        super(mappingCreator, tableMappingIsOver, primaryDataItem, exportColumnName);
        this.mappingContext = mappingContext;
        this.dependencyChain = dependencyChain;
    }

    @Override
    void handleSpecialSettings(final NwContext nwCtx, final Map<String, LinkedList<DataExportMappingInfo>> mappings,
            final DataDictBuilder dataItemToHandle, final BdmProcessor parentBdm, final boolean isJoinTable)
            throws NwSysDataExportException {

        // A null or empty chain never skips; a repeated name ends handling before anything is
        // built.
        if (!CollectionUtils.isEmpty(dependencyChain) && dependencyChain.contains(dataItemToHandle.getName())) {
            return;
        }
        // The name goes into the chain before the processor is built, so it stays recorded even
        // when building fails.
        dependencyChain.add(dataItemToHandle.getName());

        BdmProcessor subTableProcessor;
        try {
            subTableProcessor = BdmProcessor.createBdmProcessorFromDdb(nwCtx, dataItemToHandle);
        } catch (NwException ex) {
            // The message argument is the item's object schema name.
            throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.BDM_ERROR,
                    new String[] { dataItemToHandle.getObjectSchema() });
        }

        // Here we take care of sub-tables
        if (subTableProcessor.getTableType() == NwTableType.Component) {
            try {
                // Only the workflow-instance schema is conditional: it is mapped just when the
                // parent schema has workflow enabled, and short-circuiting means isWorkflowEnabled
                // is called for no other schema.
                if (!StringUtils.equals(subTableProcessor.getbdmName(), "znwWorkflowInstance")
                        || parentBdm.isWorkflowEnabled(mappingContext)) {
                    for (final DataDictBuilder subTableDataItems : subTableProcessor.getDataList()) {
                        this.mappingCreator.addMapping(mappings, dataItemToHandle, subTableDataItems, subTableProcessor.getbdmName(),
                                parentBdm.getbdmName(), isJoinTable);
                    }
                }
            } catch (NwException ex) {
                throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.WORKFLOW_ERROR,
                        new String[] { subTableProcessor.getbdmName() });
            }
        } else {
            // The new creator gets a copy of the chain, so names added during the nested walk are
            // not added to this mapping's chain.
            final MappingCreator schemaLookupMappingCreator = new MappingCreator(mappingContext, new HashSet<>(dependencyChain));
            // Carries over the combined tables known to the current creator before the nested walk
            // starts.
            schemaLookupMappingCreator.addCombinedTables(this.mappingCreator.getCombinedTables());
            schemaLookupMappingCreator.addColumnsWithDependencies(this.mappingContext, mappings, subTableProcessor, null, null,
                    isJoinTable);
        }
    }

}
