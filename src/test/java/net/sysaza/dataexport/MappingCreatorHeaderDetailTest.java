/*
 * Checks the default export mappings MappingCreator builds for a header/detail table: one ordered
 * list per member table, keyed by table name. The test defines four schemas, runs createMappings
 * for Orders, and compares the export columns of OrderHeader and OrderLines with the expected
 * order.
 */
package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The default mappings of a header/detail table: the header's columns, then each detail's, from their definitions. */
class MappingCreatorHeaderDetailTest {
    @Test
    void headerDetailTableMapsItsHeaderAndDetailTables() throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // Customers is the target of OrderHeader's table lookup, and its LookupField CustomerName
        // adds a lookup column; OrderLines holds a currency item and a list-lookup text item.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "TableSchemas",
                Document.parse("{TableSchema: 'Customers', LookupField: 'CustomerName', DataItems: ["
                        + "{Name: 'CustomerName', Type: 'Text'}, {Name: 'Contact', Type: 'Name'}]}"),
                Document.parse("{TableSchema: 'OrderHeader', DataItems: [{Name: 'OrderNumber', Type: 'Text'},"
                        + "{Name: 'Customer', Type: 'TableLookup', ObjectSchema: 'Customers'},"
                        + "{Name: 'OrderDate', Type: 'Date'}]}"),
                Document.parse("{TableSchema: 'OrderLines', DataItems: [{Name: 'Quantity', Type: 'Number'},"
                        + "{Name: 'Price', Type: 'Currency'}, {Name: 'Color', Type: 'Text', Lookup: 'Colors'}]}"),
                Document.parse("{TableSchema: 'Orders', TableSchemaType: 'HeaderDetail', HeaderSchema: 'OrderHeader',"
                        + "DetailSchemas: ['OrderLines'], CommonFields: [{HeaderItem: 'Customer', DetailItem: 'Customer'}]}"));

        final Map<String, LinkedList<DataExportMappingInfo>> mappings = new HashMap<>();
        // Mappings are collected into the passed map; the set is passed empty.
        new MappingCreator(ctx, new HashSet<>()).createMappings(ctx, mappings, DataExportUtils.getBdm(ctx, "Orders"));

        // System audit fields expected after the data items.
        final List<String> audit = List.of("nwId", "nwExternalId", "nwCreatedDate", "nwCreatedByUser",
                "nwLastModifiedDate", "nwLastModifiedByUser");
        // nwChangeType leads; the Customer lookup yields three columns: its external id,
        // CustomerName via the lookup field, and the item itself.
        assertEquals(join(List.of("nwChangeType", "OrderNumber", "CustomernwExternalId", "Customer_CustomerName",
                "Customer", "OrderDate"), audit), columns(mappings, "OrderHeader"));
        // Price appears twice, Color, a list lookup, stays one column, and nwHeaderId sits between
        // nwExternalId and nwCreatedDate.
        assertEquals(join(List.of("nwChangeType", "Quantity", "Price", "Price", "Color"), audit.subList(0, 2),
                List.of("nwHeaderId"), audit.subList(2, 6)), columns(mappings, "OrderLines"));
        // The two Price columns differ by secondary item: value first, then code.
        assertEquals(List.of("CurrencyValue", "CurrencyCode"), mappings.get("OrderLines").stream()
                .filter(m -> "Price".equals(m.getExportColumn())).map(DataExportMappingInfo::getSecondaryDataItem)
                .collect(Collectors.toList()));
    }

    private static List<String> columns(final Map<String, LinkedList<DataExportMappingInfo>> mappings,
            final String table) {
        return mappings.get(table).stream().map(DataExportMappingInfo::getExportColumn).collect(Collectors.toList());
    }

    @SafeVarargs
    private static List<String> join(final List<String>... lists) {
        // Flattens the lists in argument order.
        return java.util.Arrays.stream(lists).flatMap(List::stream).collect(Collectors.toList());
    }
}
