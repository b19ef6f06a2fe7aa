/*
 * Stand-in for the platform's BdmProcessor: what a table is (type, BdmType, data items, header/detail, join, lookup
 * field, workflow), read from the table's definition: a record of TableSchemas (BdmType TENANTCORE).
 *
 * Table definition (a TableSchemas record; every key but TableSchema is optional):
 *   { "TableSchema": "OrderLines",         the table's name
 *     "TableSchemaType": "Standard",       NwTableType: Standard (default), Sub, Component, HeaderDetail, Join
 *                                          ("TableType" is read when "TableSchemaType" is absent)
 *     "BdmType": "TENANT",                 BdmType of the table's records (default TENANT)
 *     "Lifecycle": "Production",           the definition holds in that lifecycle only (default: in all)
 *     "LookupField": "LineNumber",         the field that a table lookup to this table shows and searches by
 *     "TableLookupFields": ["LineNumber"], the fields an export adds for a lookup to this table (default LookupField)
 *     "WorkflowEnabled": false,            records carry the workflow component in item znwWorkflowInstance
 *     "IsMain": true,                      a main table (default: Standard tables are)
 *     "HeaderSchema": "OrderHeader",       HeaderDetail: the header table
 *     "DetailSchemas": ["OrderLines"],     HeaderDetail: the detail tables
 *     "CommonFields": [ { "HeaderItem": "Customer", "DetailItem": "Customer" } ],  HeaderDetail: shared fields
 *     "JoinTables": ["Orders", "Customers"], Join: the joined tables
 *     "PrimaryJoinTable": "Orders",        Join: the primary one (default: the first)
 *     "JoinOn": [ { "Table": "Customers", "Field": "CustomerId", "JoinTable": "Orders", "JoinField": "Customer" } ],
 *                                          Join: how each other joined table's records match (an inner join; all of
 *                                          a table's conditions hold): its Field equals JoinField of JoinTable, the
 *                                          primary or a table before it in JoinTables (see NateService)
 *     "DataItems": [ data item, ... ] }    in display order
 * Data item:
 *   { "Name": "Customer", "Type": "TableLookup",  Type: a DataItemType value or name (Text, TextArea, TextEditor,
 *                                          Number, TrueFalse, Date, DateTime, Time, Currency, TableLookup,
 *                                          Name, Address, Picture, Attachment, Email, Phone, Link, Color, Label,
 *                                          ID, Calendar, Schema); a list lookup item is a Text with "Lookup"
 *     "ObjectSchema": "Customers",         TableLookup: the related table; Schema: the sub table or component
 *                                          (Name and Address default to the built-in components Name, Address)
 *     "LookupField": "CustomerName",       TableLookup: the related field shown (default: its table's LookupField)
 *     "BdmField": "nwId",                  TableLookup: the related field the stored value matches (default nwId)
 *     "BdmRelationship": false,            a Text holding a key of the ObjectSchema table
 *     "Lookup": "Countries",               the list lookup (see LookupProcessor)
 *     "MultipleLookup": false,             several values (list or table lookup)
 *     "DynamicLookup": "Field",            the field whose value names the list lookup
 *     "DataPrecision": 2,                  Number: decimals (0 = integer, the default)
 *     "Duration": false,                   Time: a duration
 *     "Translatable": false,               the value is a translatable text
 *     "Synonym": "Customer" }              the caption
 * Header and detail tables are plain tables; the HeaderDetail record that names them pairs them. Every Standard or
 * Sub table's dictionary ends with the record fields nwId, nwExternalId, nwCreatedDate, nwCreatedByUser,
 * nwLastModifiedDate, nwLastModifiedByUser (and nwHeaderId for sub and detail tables). Built in (unless defined):
 * znwSystemInfo (the system fields), the components Name, Address and znwWorkflowInstance.
 */
package net.sysaza.dataaccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.DataItemUtilities;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class BdmProcessor {
    private static final List<String> RECORD_FIELDS = List.of("nwId", "nwExternalId", "nwCreatedDate",
            "nwCreatedByUser", "nwLastModifiedDate", "nwLastModifiedByUser");
    private static final String WORKFLOW = "znwWorkflowInstance";

    private final String name;
    private final Document def;
    private final NwTableType tableType;
    private final BdmType bdmType;
    /** The HeaderDetail definition this table is, or is the header or a detail of; null if none. */
    private final Document headerDetail;
    private final Map<String, DataDictBuilder> items = new LinkedHashMap<>();
    private final Map<String, Document> itemDocs = new LinkedHashMap<>();

    private BdmProcessor(final NwContext nwCtx, final Document def, final List<Document> defs) throws NwException {
        this.name = def.getString("TableSchema");
        this.def = def;
        final String typeText = typeOf(def);
        this.tableType = NwTableType.getEnum(typeText);
        try {
            this.bdmType = BdmType.valueOf(def.get("BdmType", BdmType.TENANT.name()));
        } catch (final IllegalArgumentException ex) {
            throw MetadataStore.ErrorCode.BAD_TABLE_DEFINITION.of(name, "BdmType " + def.get("BdmType"));
        }
        if (tableType == null) {
            throw MetadataStore.ErrorCode.BAD_TABLE_DEFINITION.of(name, "TableSchemaType " + typeText);
        }
        this.headerDetail = tableType == NwTableType.HeaderDetail ? def : defs.stream()
                .filter(hd -> NwTableType.HeaderDetail.name().equals(typeOf(hd))
                        && (name.equals(hd.getString("HeaderSchema")) || strings(hd, "DetailSchemas").contains(name)))
                .findFirst().orElse(null);
        for (final Document item : MetadataStore.dataItems(def)) {
            add(nwCtx, item);
        }
        if (isWorkflowEnabledDef() && !items.containsKey(WORKFLOW)) {
            add(nwCtx, new Document("Name", WORKFLOW).append("Type", "Schema").append("ObjectSchema", WORKFLOW));
        }
        if (tableType.isPersisted()) {
            final Document system = MetadataStore.builtInTable("znwSystemInfo");
            final boolean hasHeader = tableType == NwTableType.Sub || !getHeaderSchema().isEmpty();
            for (final Document item : MetadataStore.dataItems(system)) {
                final String field = item.getString("Name");
                if (!items.containsKey(field)
                        && (RECORD_FIELDS.contains(field) || hasHeader && "nwHeaderId".equals(field))) {
                    add(nwCtx, item);
                }
            }
        }
    }

    private void add(final NwContext nwCtx, final Document item) throws NwException {
        final DataDictBuilder ddb = new DataDictBuilder.Builder(nwCtx, null, item).build();
        items.put(ddb.getName(), ddb);
        itemDocs.put(ddb.getName(), item);
    }

    /** The definition's table type: TableSchemaType, else TableType, else Standard. */
    private static String typeOf(final Document def) {
        final String type = def.getString("TableSchemaType");
        return type != null ? type : def.get("TableType", NwTableType.Standard.name());
    }

    private static List<String> strings(final Document doc, final String key) {
        final List<String> values = doc.getList(key, String.class);
        return values == null ? List.of() : values;
    }

    /** The processor of a table, from its definition in the context's lifecycle; an unknown table fails. */
    public static BdmProcessor createBdmProcessor(final NwContext nwCtx, final String table) throws NwException {
        final List<Document> defs = MetadataStore.tableSchemas(nwCtx, nwCtx.getLifecycle());
        final Document def = MetadataStore.find(defs, table);
        if (def == null) {
            throw MetadataStore.ErrorCode.UNKNOWN_TABLE.of(table);
        }
        return new BdmProcessor(nwCtx, def, defs);
    }

    /** The same as the two-argument form: the processor always carries the header/detail information. */
    public static BdmProcessor createBdmProcessor(final NwContext nwCtx, final String table, final boolean flag)
            throws NwException {
        return createBdmProcessor(nwCtx, table);
    }

    /** The processor of the table that a data item refers to (its object schema). */
    public static BdmProcessor createBdmProcessorFromDdb(final NwContext nwCtx, final DataDictBuilder dataItem)
            throws NwException {
        return createBdmProcessor(nwCtx, dataItem.getObjectSchema());
    }

    public String getbdmName() {
        return name;
    }

    public BdmType getBdmType() {
        return bdmType;
    }

    public NwTableType getTableType() {
        return tableType;
    }

    /** The dictionary: data items by name, in display order. */
    public Map<String, DataDictBuilder> getDictItems() {
        return new LinkedHashMap<>(items);
    }

    public List<DataDictBuilder> getDataList() {
        return new ArrayList<>(items.values());
    }

    /** The data items that an export shows for a table lookup to this table. */
    public List<DataDictBuilder> getTableLookupList() {
        final List<String> names = def.containsKey("TableLookupFields") ? strings(def, "TableLookupFields")
                : getLookupField() == null ? List.of() : List.of(getLookupField());
        final List<DataDictBuilder> list = new ArrayList<>();
        names.stream().filter(items::containsKey).forEach(field -> list.add(items.get(field)));
        return list;
    }

    public DataDictBuilder getDataItem(final String name) {
        return items.get(name);
    }

    /** The platform's description of a data item of this table, else of the data item of that name anywhere. */
    public Document loadDict(final NwContext nwCtx, final String dataItemName) throws NwException {
        final DataDictBuilder item = items.get(dataItemName);
        if (item != null) {
            return MetadataStore.describe(item, itemDocs.get(dataItemName));
        }
        return DataItemUtilities.readDataItem(nwCtx, dataItemName, nwCtx.getLifecycle());
    }

    public boolean isJoin() {
        return tableType == NwTableType.Join;
    }

    /** The joined tables, the primary one first; empty for other tables. */
    public List<String> getJoinTables() {
        final List<String> tables = new ArrayList<>();
        if (isJoin()) {
            tables.add(getPrimaryJoinTable());
            strings(def, "JoinTables").stream().filter(t -> !tables.contains(t)).forEach(tables::add);
        }
        return tables;
    }

    public String getPrimaryJoinTable() {
        final List<String> tables = strings(def, "JoinTables");
        return isJoin() ? def.get("PrimaryJoinTable", tables.isEmpty() ? "" : tables.get(0)) : "";
    }

    public boolean getIsMain() {
        return def.get("IsMain", tableType == NwTableType.Standard);
    }

    /** Whether this is a HeaderDetail table. */
    public boolean getHeaderDetail() {
        return tableType == NwTableType.HeaderDetail;
    }

    /** The header table of a HeaderDetail table or of a detail table; empty otherwise. */
    public String getHeaderSchema() {
        return headerDetail == null || name.equals(headerDetail.getString("HeaderSchema")) ? ""
                : headerDetail.get("HeaderSchema", "");
    }

    /** The first detail table of a HeaderDetail or header table; empty otherwise. */
    public String getDetailSchema() {
        final List<String> details = getDetailSchemaList();
        return details.isEmpty() ? "" : details.get(0);
    }

    /** The detail tables of a HeaderDetail or header table; empty otherwise. */
    public List<String> getDetailSchemaList() {
        return headerDetail == null || strings(headerDetail, "DetailSchemas").contains(name) ? new ArrayList<>()
                : new ArrayList<>(strings(headerDetail, "DetailSchemas"));
    }

    /** The HeaderDetail table that this table is, or belongs to; empty if none. */
    public String getHeaderDetailTable() {
        return headerDetail == null ? "" : headerDetail.getString("TableSchema");
    }

    /** The fields shared by header and details, each { HeaderItem, DetailItem }; empty without a pair. */
    public Collection<Document> getCommonFields() {
        final List<Document> common = headerDetail == null ? null
                : headerDetail.getList("CommonFields", Document.class);
        final List<Document> copies = new ArrayList<>();
        if (common != null) {
            common.forEach(doc -> copies.add(new Document(doc)));
        }
        return copies;
    }

    /** The field that a table lookup to this table shows, or null. */
    public String getLookupField() {
        return def.getString("LookupField");
    }

    public Set<String> getTranslatableFieldNames() {
        final Set<String> names = new LinkedHashSet<>();
        itemDocs.forEach((field, doc) -> {
            if (doc.get("Translatable", false)) {
                names.add(field);
            }
        });
        return names;
    }

    public boolean isWorkflowEnabled(final NwContext nwCtx) throws NwException {
        return isWorkflowEnabledDef();
    }

    private boolean isWorkflowEnabledDef() {
        return def.get("WorkflowEnabled", false);
    }
}
