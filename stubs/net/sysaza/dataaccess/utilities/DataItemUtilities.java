/*
 * Stand-in for the platform's DataItemUtilities: a data item's description found by name in the table definitions
 * (TableSchemas, then the built-in ones; see BdmProcessor), and the caption of an application's list column.
 */
package net.sysaza.dataaccess.utilities;

import java.util.List;

import org.bson.Document;

import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class DataItemUtilities {
    /** The description of the first data item of that name in the definitions of the lifecycle; unknown fails. */
    public static Document readDataItem(final NwContext nwCtx, final String dataItemName, final String lifecycle)
            throws NwException {
        final Document item = MetadataStore.findDataItem(nwCtx, dataItemName, lifecycle);
        if (item == null) {
            throw MetadataStore.ErrorCode.UNKNOWN_DATA_ITEM.of(dataItemName);
        }
        return item;
    }

    /**
     * The caption of a list column: the "Synonym" of the application's ListFieldSelection entry of that field, else
     * the data item's "Synonym", else the field's name.
     */
    public static String getListSynonym(final NwContext nwCtx, final Document appDoc, final String fieldName,
            final Document dataItemDoc) throws NwException {
        final List<Document> fields = appDoc == null ? null : appDoc.getList("ListFieldSelection", Document.class);
        for (final Document field : fields == null ? List.<Document>of() : fields) {
            if (fieldName.equals(field.getString("Field")) && field.getString("Synonym") != null) {
                return field.getString("Synonym");
            }
        }
        return dataItemDoc != null && dataItemDoc.getString("Synonym") != null ? dataItemDoc.getString("Synonym")
                : fieldName;
    }
}
