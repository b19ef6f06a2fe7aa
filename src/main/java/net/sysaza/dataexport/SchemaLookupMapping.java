/*
 * Expands a data item that refers to another schema into export mappings. It first adds an
 * external-id column named after the export column, then one mapping for each table-lookup item of
 * the referenced schema, and finally a mapping for the item itself under the parent schema. The
 * dependency chain set is shared with the caller and changed here, so an item name that was
 * already expanded is skipped rather than expanded again.
 */
package net.sysaza.dataexport;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;

import org.apache.commons.collections4.CollectionUtils;

class SchemaLookupMapping extends DefaultMapping {

    private final NwContext mappingContext;
    private final Set<String> dependencyChain;

    SchemaLookupMapping(final NwContext mappingContext, final Set<String> dependencyChain, final MappingCreator mappingCreator,
            final String tableMappingIsOver, final String primaryDataItem, final String exportColumnName) {
        super(mappingCreator, tableMappingIsOver, primaryDataItem, exportColumnName);
        this.mappingContext = mappingContext;
        this.dependencyChain = dependencyChain;
    }

    @Override
    void handleSpecialSettings(final NwContext nwCtx, final Map<String, LinkedList<DataExportMappingInfo>> mappings,
            final DataDictBuilder dataItemToHandle, final BdmProcessor parentBdm, final boolean isJoinTable)
            throws NwSysDataExportException {
        // A null or empty chain never skips, and a name already in the chain stops all mapping for
        // this item, including the external-id column.
        if (!CollectionUtils.isEmpty(dependencyChain) && dependencyChain.contains(dataItemToHandle.getName())) {
            return;
        }
        // For example, export column "customer" gives the column name "customernwExternalId".
        final String columnName = this.exportColumnName + "nwExternalId";
        DefaultMapping externalIdMapping = new StandardMapping(this.mappingCreator, this.tableMappingIsOver, this.primaryDataItem, columnName);
        externalIdMapping.createBasicMappingWithoutUserTemplate(mappings, "nwExternalId", isJoinTable);

        final String bdmReference = dataItemToHandle.getBdmReference();
        final BdmProcessor tableLookupBdm = DataExportUtils.getBdm(this.mappingContext, bdmReference);
        // The name is recorded before the lookup items are mapped, so it is already in the chain
        // while they are handled.
        dependencyChain.add(dataItemToHandle.getName());
        for (final DataDictBuilder tableLookupDataItem : tableLookupBdm.getTableLookupList()) {
            this.mappingCreator.addMapping(mappings, dataItemToHandle, tableLookupDataItem, tableLookupBdm.getbdmName(), parentBdm.getbdmName(),
                    isJoinTable);
        }

        // The item itself is mapped last, after its external-id and lookup columns.
        this.mappingCreator.addMapping(mappings, null, dataItemToHandle, parentBdm.getbdmName(), null, isJoinTable);
    }

}
