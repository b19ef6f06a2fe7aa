package net.sysaza.dataexport;

import java.util.LinkedList;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;

/**
 * The {@linkplain net.sysaza.dataexport.CurrencyMapping class} maps currency Data Items using the
 * behaviour of {@linkplain DefaultMapping}.
 */
class CurrencyMapping extends DefaultMapping {

    /**
     * A constructor that will pass all needed fields from the parent.
     *
     * @param mappingCreator    The {@linkplain MappingCreator object} used to store information about
     *                          previously utilized mappings.
     * @param tableMappingIsOver The Schema/Table currently being mapped to a data item.
     * @param primaryDataItem   The attribute name(s) that will be used to access criteria values.
     * @param exportColumnName  The actual column name that will be the header value on file exports.
     */
    CurrencyMapping(final MappingCreator mappingCreator,
                    final String tableMappingIsOver,
                    final String primaryDataItem,
                    final String exportColumnName) {

        // All mapping state is held by DefaultMapping. This class only overrides
        // handleSpecialSettings, and that override does nothing, so a currency item is mapped
        // exactly as a default item with no extra settings added to the mappings.
        super(mappingCreator, tableMappingIsOver, primaryDataItem, exportColumnName);
    }

    /**
     * The Currency Data Item does not have any special settings.
     *
     * @param nwCtx            Session information for the user who initiated the export job.
     * @param mappings         Map of the {@code DataExportMapping} objects per table. The key being the table object
     *                         that the mapping should output on.
     * @param dataItemToHandle The Data item type that is being mapped.
     * @param parentBdm        The parent BDM Processor if one exists. Null if there is none.
     * @param isJoinTable      True when the table is a join table.
     */
    @Override
    void handleSpecialSettings(final NwContext nwCtx,
                               final Map<String, LinkedList<DataExportMappingInfo>> mappings,
                               final DataDictBuilder dataItemToHandle,
                               final BdmProcessor parentBdm,
                               final boolean isJoinTable) {

        // Currency Data Items have no special settings to handle.
    }
}
