/*
 * Describes a table lookup field by resolving the table it refers to and the field in that table
 * used to match values. The item's own primary type-ahead field is preferred, with the related
 * table's lookup field as the fallback. A missing related table, no field from either source, or a
 * field name absent from the related schema each ends in a QuickImportException.
 */
package net.sysaza.quickimport.suppliers;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.core.TableLookupFieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public class TableLookupSupplier implements NwFieldSupplier {
    @Override
    public boolean supply(NwContext nwCtx, DataDictBuilder di, TableInfo tableInfo) {
        if (di.getDataItemType() != DataItemType.TableLookup) {
            return false;
        }
        // The related table name is the item's schema reference; without it the lookup cannot be
        // resolved.
        String relatedTable = di.getBdmReference();
        if (StringUtils.isEmpty(relatedTable)) {
            throw new QuickImportException(QuickImportException.ErrorCode.MISSING_RELATED_TABLE,
                    di.getName());
        }

        BdmProcessor relatedBDM;
        try {
            relatedBDM = BdmProcessor.createBdmProcessor(nwCtx, relatedTable);
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.FATAL_ERROR);
        }

        String primaryTypeAhead = di.getPrimaryTypeAheadField();
        if (StringUtils.isEmpty(primaryTypeAhead)) {
            primaryTypeAhead = relatedBDM.getLookupField();
        }
        if (StringUtils.isEmpty(primaryTypeAhead)) {
            throw new QuickImportException(QuickImportException.ErrorCode.MISSING_PRIMARY_LOOKUP,
                    di.getName(), relatedTable);
        }

        // The chosen name must exist in the related schema, because that item supplies the name,
        // type and duration flag of the matched field.
        final DataDictBuilder primaryTypeAheadDI = relatedBDM.getDataItem(primaryTypeAhead);
        if (primaryTypeAheadDI == null) {
            throw new QuickImportException(QuickImportException.ErrorCode.INVALID_PRIMARY_LOOKUP,
                    primaryTypeAhead, relatedTable);
        }

        final TableLookupFieldInfo tableLookupInfo = new TableLookupFieldInfo(
                relatedTable, NwFieldSupplier.initFieldBuilder(primaryTypeAheadDI).build());
        // The lookup field keeps its own name and type, and also carries the related table and the
        // matched field as lookup info.
        final FieldInfo.Builder fieldBuilder = NwFieldSupplier.initFieldBuilder(di);
        fieldBuilder.setTableLookupInfo(tableLookupInfo);
        tableInfo.addFieldInfo(fieldBuilder.build());
        return true;
    }
}
