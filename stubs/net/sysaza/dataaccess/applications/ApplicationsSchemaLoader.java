/*
 * Stand-in for the platform's ApplicationsSchemaLoader: completes an application record with what its table's
 * definition gives. An application is a record of Applications (BdmType TENANTCORE):
 *   { "ApplicationName": "OrdersApp", "TableSchema": "Orders", "Lifecycle": "Production" (optional),
 *     "ListFieldSelection": [ { "Field": "Customer", "TableSchema": "Orders", "Synonym": "Customer",
 *                               "ListViewDisplayOption": "Hidden", "FieldStatusDetail": "Removed" }, ... ] }
 * A list field is a data item ("Item"), or a field of the record a table lookup points to ("Lookup_Field");
 * ListViewDisplayOption "Hidden" or FieldStatusDetail "Removed" leave it out of the list, Synonym is its caption.
 * Without ListFieldSelection the list shows every data item of the table (of each joined table for a join), system
 * fields left out; an entry without TableSchema belongs to the application's table.
 */
package net.sysaza.dataaccess.applications;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class ApplicationsSchemaLoader {
    public static final String TABLE = "Applications";
    private static final String LIST_FIELDS = "ListFieldSelection";

    public ApplicationsSchemaLoader() {
    }

    /** Fills the application's list field selection (the flag is the platform's and changes nothing here). */
    public void loadSchema(final NwContext nwCtx, final Document appDoc, final boolean flag) throws NwException {
        final String table = appDoc.getString("TableSchema");
        List<Document> fields = appDoc.getList(LIST_FIELDS, Document.class);
        if (fields == null) {
            fields = new ArrayList<>();
            if (table != null) {
                final BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwCtx, table);
                final Set<String> system = BdmProcessor.createBdmProcessor(nwCtx, "znwSystemInfo").getDictItems()
                        .keySet();
                for (final String member : bdm.isJoin() ? bdm.getJoinTables() : List.of(table)) {
                    for (final DataDictBuilder item : BdmProcessor.createBdmProcessor(nwCtx, member).getDataList()) {
                        if (!system.contains(item.getName())) {
                            fields.add(new Document("Field", item.getName()).append("TableSchema", member));
                        }
                    }
                }
            }
            appDoc.put(LIST_FIELDS, fields);
        }
        for (final Document field : fields) {
            if (field.get("TableSchema") == null && table != null) {
                field.put("TableSchema", table);
            }
        }
    }
}
