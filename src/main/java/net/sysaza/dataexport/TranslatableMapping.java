/*
 * Mapping for a translatable data item. Besides what the base mapping builds, it creates one more
 * basic mapping whose column is named after the data item itself, and it marks that mapping info
 * as translatable.
 */
package net.sysaza.dataexport;

import java.util.LinkedList;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;

public class TranslatableMapping extends DefaultMapping {

    TranslatableMapping(final MappingCreator mappingCreator, final String tableMappingIsOver, final String primaryDataItem,
            final String exportColumnName) {
        super(mappingCreator, tableMappingIsOver, primaryDataItem, exportColumnName);
    }

    @Override
    void handleSpecialSettings(final NwContext nwCtx, final Map<String, LinkedList<DataExportMappingInfo>> mappings,
            final DataDictBuilder dataItemToHandle, final BdmProcessor parentBdm, final boolean isJoinTable) {

        // The extra column uses the item's own name, not this instance's export column name; for
        // example, item "title" gives column "title".
        DefaultMapping translatableMapping = new TranslatableMapping(this.mappingCreator, this.tableMappingIsOver, this.primaryDataItem,
                dataItemToHandle.getName());
        // Null is passed where the external-id mapping passes a data item name.
        DataExportMappingInfo translatableMappingInfo = translatableMapping.createBasicMappingWithoutUserTemplate(mappings, null, isJoinTable);
        translatableMappingInfo.setIsTranslatable(true);

    }

}
