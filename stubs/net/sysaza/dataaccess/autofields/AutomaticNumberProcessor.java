/*
 * Stand-in for the platform's AutomaticNumberProcessor: gives a record that has no value in an automatic-number data
 * item the next number of that item. The item's table is the first TableSchemas definition (TENANTCORE, as
 * MetadataStore reads it) that has a data item of that name; without one the counter belongs to the item alone.
 */
package net.sysaza.dataaccess.autofields;

import java.util.List;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class AutomaticNumberProcessor {
    public static void process(final NwContext nwCtx, final Document record, final DataDictBuilder dataItem)
            throws NwException {
        final String name = dataItem.getName();
        final Object value = record.get(name);
        if (value != null && !value.toString().isBlank()) {
            return;
        }
        final String table = owningTable(nwCtx, name);
        record.put(name, AutomaticNumberPattern.load(nwCtx, table, name).getDefinition(record).incrementAndGet(nwCtx));
    }

    private static String owningTable(final NwContext nwCtx, final String name) throws NwException {
        for (final Document def : MetadataStore.select(nwCtx, BdmType.TENANTCORE, "TableSchemas", nwCtx.getLifecycle(),
                "TableSchema")) {
            final Object items = def.get("DataItems");
            for (final Object item : items instanceof List<?> list ? list : List.of()) {
                if (item instanceof Document doc && name.equals(doc.get("Name"))) {
                    return def.getString("TableSchema");
                }
            }
        }
        return "";
    }
}
