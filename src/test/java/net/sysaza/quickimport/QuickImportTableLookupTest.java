/*
 * Sets up Customers, whose lookup field is CustomerName, two tables that each have a Customer
 * lookup on it, and a HeaderDetail table Orders that links them through the common field Customer.
 * It then imports CSV into OrderLines directly through the driver. The test checks that a known
 * name is stored as that customer's nwId, that an unknown name fails, and that the operation
 * supplier reports Customer as OrderLines' common field.
 */
package net.sysaza.quickimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.streamers.utils.TempFile;
import net.sysaza.quickimport.suppliers.NwOperationSupplier;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** A table lookup column is resolved through the related table's lookup field to the related record's nwId. */
class QuickImportTableLookupTest {
    @Test
    void tableLookupValueBecomesTheRelatedRecordsId() throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "TableSchemas",
                Document.parse("{TableSchema: 'Customers', LookupField: 'CustomerName',"
                        + "DataItems: [{Name: 'CustomerName', Type: 'Text'}]}"),
                Document.parse("{TableSchema: 'OrderHeader', DataItems: [{Name: 'Customer', Type: 'TableLookup',"
                        + "ObjectSchema: 'Customers'}]}"),
                Document.parse("{TableSchema: 'OrderLines', DataItems: [{Name: 'Customer', Type: 'TableLookup',"
                        + "ObjectSchema: 'Customers'}, {Name: 'Quantity', Type: 'Number'}]}"),
                Document.parse("{TableSchema: 'Orders', TableSchemaType: 'HeaderDetail', HeaderSchema: 'OrderHeader',"
                        + "DetailSchemas: ['OrderLines'], CommonFields: [{HeaderItem: 'Customer', DetailItem: 'Customer'}]}"));
        // Two customers, so the lookup has to pick by name: Globex must give c2, not c1.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "Customers",
                new Document("nwId", "c1").append("CustomerName", "Acme"),
                new Document("nwId", "c2").append("CustomerName", "Globex"));

        // CRLF line endings are used here.
        new QuickImportDriver(ctx).execute("OrderLines", csv("Customer,Quantity\r\nGlobex,3\r\n"));

        final List<Document> lines = RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANT),
                "OrderLines", null);
        assertEquals(1, lines.size());
        assertEquals("c2", lines.get(0).getString("Customer"));
        // Initech matches no CustomerName, so this import fails with LOOKUP_FOUND_NO_RECORD.
        assertEquals(QuickImportException.ErrorCode.LOOKUP_FOUND_NO_RECORD, assertThrows(QuickImportException.class,
                () -> new QuickImportDriver(ctx).execute("OrderLines", csv("Customer\r\nInitech\r\n")))
                .getErrorCode());
        // The common field comes from Orders' CommonFields entry whose DetailItem is Customer.
        assertEquals(Set.of("Customer"), new NwOperationSupplier(ctx).getCommonFields("OrderLines"));
    }

    private static TempFile csv(final String text) {
        return new TempFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
