/*
 * Mapping with no extra handling, because handleSpecialSettings does nothing and only what the
 * base mapping builds is produced. Other mappings also create it to emit a single plain column,
 * such as the schema lookup's external-id column.
 */
package net.sysaza.dataexport;

import java.util.LinkedList;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;

class StandardMapping extends DefaultMapping {
    StandardMapping(final MappingCreator mappingCreator, final String tableMappingIsOver, final String primaryDataItem,
            final String exportColumnName) {
        super(mappingCreator, tableMappingIsOver, primaryDataItem, exportColumnName);
    }

    StandardMapping(final MappingCreator mappingCreator) {
        super(mappingCreator);
    }

    /**
     * Left empty on purpose so this type adds no columns beyond the basic one.
     */
    @Override
    void handleSpecialSettings(final NwContext nwCtx, final Map<String, LinkedList<DataExportMappingInfo>> mappings,
            final DataDictBuilder dataItemToHandle, BdmProcessor parentBdm, boolean isJoinTable) { }

}
