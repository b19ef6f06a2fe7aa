/*
 * Builds the list of importable fields for a table from its schema dictionary. Fields named in the
 * system info schema or in the caller's disabled set are skipped. Each remaining item goes to a
 * per-type handler: table lookups and currencies get dedicated handling. Every other type goes
 * through simple, which keeps supported types and silently drops the rest.
 */
package net.sysaza.quickimport.suppliers;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.utilities.exceptions.NwException;

public class NwTableInfoSupplier implements TableInfoSupplier {

    /**
     * Types accepted by the generic path. Any other type produces no field unless it has its own
     * entry in FIELD_PROCESSES.
     */
    private static final EnumSet<DataItemType> SUPPORTED_TYPES = EnumSet.of(DataItemType.Text,
            DataItemType.TextArea,
            DataItemType.Number,
            DataItemType.TrueFalse,
            DataItemType.Date,
            DataItemType.DateTime,
            DataItemType.Time,
            DataItemType.TableLookup,
            DataItemType.Currency);
    private final NwContext nwCtx;
    /**
     * Filled once in the constructor and checked against each dictionary item's name in supply.
     */
    private final Set<String> skipFields = new HashSet<>();

    /**
     * Per-type handlers; a type not listed here falls back to simple. Map.of makes this map
     * immutable.
     */
    private static final Map<DataItemType, NwFieldSupplier> FIELD_PROCESSES = Map.of(
            DataItemType.TableLookup, new TableLookupSupplier(),
            DataItemType.Currency, NwTableInfoSupplier::currency
    );

    public NwTableInfoSupplier(NwContext nwCtx) {
        this(nwCtx, Collections.emptySet());
    }

    public NwTableInfoSupplier(NwContext nwCtx, Set<String> disabledFields) {
        this.nwCtx = nwCtx;
        try {
            // A failure loading the system schema aborts construction as a fatal error.
            BdmProcessor sysBdm = BdmProcessor.createBdmProcessor(nwCtx, "znwSystemInfo");
            Map<String, DataDictBuilder> systemFields = sysBdm.getDictItems();
            // Make sure these fields are automatically skipped.
            this.skipFields.addAll(disabledFields);
            this.skipFields.addAll(systemFields.keySet());
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.FATAL_ERROR);
        }
    }

    @Override
    public TableInfo supply(String table) {
        TableInfo tableInfo = new TableInfo();
        try {
            BdmProcessor bdm = BdmProcessor.createBdmProcessor(this.nwCtx, table);
            for (DataDictBuilder di : bdm.getDataList()) {
                String name = di.getName();
                if (this.skipFields.contains(name)) {
                    continue;
                }
                DataItemType type = di.getDataItemType();
                // The handler's boolean result is ignored here, so an item no handler accepts is
                // simply left out.
                FIELD_PROCESSES.getOrDefault(type, NwTableInfoSupplier::simple)
                        .supply(this.nwCtx, di, tableInfo);
            }
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.FATAL_ERROR);
        }
        return tableInfo;
    }

    /**
     * A currency item adds four fields: the item itself, plus one for each sub-key built from the
     * item name and that sub-key (CurrencyCode, CurrencyValue, CurrencyDecimals).
     */
    private static boolean currency(NwContext nwCtx, DataDictBuilder di, TableInfo tableInfo) {
        if (di.getDataItemType() != DataItemType.Currency) {
            return false;
        }
        tableInfo.addFieldInfo(NwFieldSupplier.initFieldBuilder(di).build());
        List.of("CurrencyCode", "CurrencyValue", "CurrencyDecimals").forEach(
                subKey -> tableInfo.addFieldInfo(NwFieldSupplier.initFieldBuilder(di)
                        .setFieldName(di.getName(), subKey).build())
        );
        return true;
    }

    private static boolean simple(NwContext nwCtx, DataDictBuilder di, TableInfo tableInfo) {
        if (!SUPPORTED_TYPES.contains(di.getDataItemType())) {
            return false;
        }
        tableInfo.addFieldInfo(NwFieldSupplier.initFieldBuilder(di).build());
        return true;
    }
}
