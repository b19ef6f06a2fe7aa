/*
 * Stand-in helper (no platform counterpart): reads the metadata records that BdmProcessor, LookupProcessor,
 * MetadataQuery and DataItemUtilities serve, and holds the platform's own table definitions.
 * Metadata is sparse: per key, the record of the context's tenant wins over the base tenant's; a record with a
 * "Lifecycle" holds in that lifecycle only (and wins over one without), a record without one in every lifecycle.
 */
package net.sysaza.dataaccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.OMMap;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public final class MetadataStore {
    static final String TABLE_SCHEMAS = "TableSchemas";

    /**
     * The platform's own tables: the system fields of every record, the components Name, Address, workflow, and the
     * saved searches (Searches, as GlobalSearchesConfig fills it).
     */
    private static final Map<String, Document> BUILT_IN = new LinkedHashMap<>();

    static {
        builtIn("znwSystemInfo", "Component", null, "nwId:ID", "nwTenantStripe:Text", "nwExternalId:Text",
                "nwHeaderId:ID", "nwCreatedDate:DateTime", "nwCreatedByUser:Text", "nwLastModifiedDate:DateTime",
                "nwLastModifiedByUser:Text", "nwDataImportId:ID");
        builtIn("Name", "Component", "NameNameInverted", "NameTitleBeforeName:Text", "NameNamesBeforeKeyNames:Text",
                "NamePrefixKeyNames:Text", "NameKeyNames:Text", "NameNamesAfterKeyNames:Text",
                "NameSuffixAfterKeyNames:Text", "NameQualificationsHonorsAfterKeyNames:Text",
                "NameTitlesAfterNames:Text", "NameName:Text", "NameNameInverted:Text");
        builtIn("Address", "Component", "AddressFull", "AddressStreetNumber:Text",
                "AddressStreetDirection:Text:StreetDirection", "AddressStreetName:Text",
                "AddressStreetType:Text:StreetType", "AddressPremiseType:Text:PremiseType", "AddressCity:Text",
                "AddressState:Text:States", "AddressPostalCode:Text", "AddressCountry:Text:Countries",
                "AddressFull:Text", "AddressMultiLine:TextArea");
        builtIn("znwWorkflowInstance", "Component", "WorkflowCurrentState", "WorkflowName:Text",
                "WorkflowCurrentState:Text", "WorkflowCurrentStateType:Text", "WorkflowStateLookup:Text",
                "WorkflowTable:Text");
        builtIn("Searches", "Standard", null, "SearchKey:Number", "SearchName:Text", "SearchQuery:TextArea",
                "SearchSort:Text", "GlobalSearch:TrueFalse", "DefaultSearch:TrueFalse", "SearchUIState:TextArea",
                "ApplicationName:Text", "TableSchema:Text", "User:Text");
    }

    private MetadataStore() {
    }

    /** A built-in table of that TableSchemaType; item specs are "Name:Type" or "Name:Type:ListLookup". */
    private static void builtIn(final String table, final String type, final String lookupField,
            final String... items) {
        final List<Document> docs = new ArrayList<>();
        for (final String item : items) {
            final String[] parts = item.split(":");
            final Document doc = new Document("Name", parts[0]).append("Type", parts[1]);
            if (parts.length > 2) {
                doc.append("Lookup", parts[2]);
            }
            docs.add(doc);
        }
        BUILT_IN.put(table, new Document("TableSchema", table).append("TableSchemaType", type)
                .append("LookupField", lookupField).append("DataItems", docs));
    }

    /** The platform's own definition of a table, or null. */
    static Document builtInTable(final String table) {
        return BUILT_IN.get(table);
    }

    /**
     * The records of a metadata table that the context sees: per value of the key fields (per nwId without any),
     * the best record of the context's tenant, else of its base tenant; lifecycle null takes every lifecycle.
     */
    public static List<Document> select(final NwContext ctx, final BdmType type, final String table,
            final String lifecycle, final String... keyFields) throws NwException {
        final List<String> tenants = Arrays.asList(ctx.getTenant(), ctx.getBaseTenant());
        final List<Document> candidates = new ArrayList<>();
        for (final Document record : RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, type), table, null)) {
            final Object life = record.get("Lifecycle");
            final boolean hasLife = life != null && !life.toString().isEmpty();
            if (tenants.contains(record.getString("nwTenantStripe"))
                    && (!hasLife || lifecycle == null || lifecycle.equals(life.toString()))) {
                candidates.add(record);
            }
        }
        candidates.sort(Comparator.comparingInt(r -> 2 * tenants.indexOf(r.getString("nwTenantStripe"))
                + (r.get("Lifecycle") == null || r.get("Lifecycle").toString().isEmpty() ? 1 : 0)));
        final Map<List<Object>, Document> chosen = new LinkedHashMap<>();
        for (final Document record : candidates) {
            final List<Object> key = new ArrayList<>();
            for (final String field : keyFields.length == 0 ? new String[] {"nwId"} : keyFields) {
                key.add(record.get(field));
            }
            chosen.putIfAbsent(key, record);
        }
        return new ArrayList<>(chosen.values());
    }

    /** The table definitions that the context sees in the lifecycle, then the platform's own ones. */
    static List<Document> tableSchemas(final NwContext ctx, final String lifecycle) throws NwException {
        final List<Document> defs = select(ctx, BdmType.TENANTCORE, TABLE_SCHEMAS, lifecycle, "TableSchema");
        defs.addAll(BUILT_IN.values());
        return defs;
    }

    /**
     * The definition that says where a table's records are stored: the TableSchemas record the context sees, else the
     * OM map's entry of a platform table; null without either.
     */
    public static Document storageDefinition(final NwContext ctx, final String table) throws NwException {
        if (TABLE_SCHEMAS.equals(table)) {
            return new Document("TableSchema", TABLE_SCHEMAS).append("BdmType", BdmType.TENANTCORE.name());
        }
        final Document def = find(select(ctx, BdmType.TENANTCORE, TABLE_SCHEMAS, ctx.getLifecycle(), "TableSchema"),
                table);
        final Map.Entry<String, BdmType> platformTable = OMMap.getTableEntry(table);
        return def != null || platformTable == null ? def
                : new Document("TableSchema", table).append("BdmType", platformTable.getValue().name());
    }

    /** The BdmType of the records of a table with that definition (TENANT without one). */
    public static BdmType bdmType(final Document definition) {
        final Object type = definition == null ? null : definition.get("BdmType");
        return type == null || type.toString().isBlank() ? BdmType.TENANT : BdmType.valueOf(type.toString());
    }

    /** The first definition of that table, or null. */
    static Document find(final List<Document> defs, final String table) {
        return defs.stream().filter(def -> table != null && table.equals(def.getString("TableSchema"))).findFirst()
                .orElse(null);
    }

    /** The data items of a definition (none when it has no "DataItems"). */
    static List<Document> dataItems(final Document def) {
        final List<Document> items = def.getList("DataItems", Document.class);
        return items == null ? List.of() : items;
    }

    /**
     * A data item's definition as the platform describes it: its own keys plus DataItem, DataItemType,
     * LookupName, LookupType (Single or Multiple), RelatedTableSchema and RelatedSchemaField where they apply.
     */
    public static Document describe(final DataDictBuilder item, final Document definition) {
        final Document doc = new Document(definition);
        doc.put("DataItem", item.getName());
        doc.put("DataItemType", item.getType());
        if (item.getLookup() != null) {
            doc.put("LookupName", item.getLookup());
        }
        doc.put("LookupType", item.getMultipleLookup() ? "Multiple" : "Single");
        if (item.getDataItemType() == DataItemType.TableLookup) {
            doc.put("RelatedTableSchema", item.getBdmReference());
            if (item.getPrimaryTypeAheadField() != null) {
                doc.put("RelatedSchemaField", item.getPrimaryTypeAheadField());
            }
        }
        return doc;
    }

    /** The description of the first data item of that name in the definitions the context sees, or null. */
    public static Document findDataItem(final NwContext ctx, final String name, final String lifecycle)
            throws NwException {
        for (final Document def : tableSchemas(ctx, lifecycle)) {
            for (final Document item : dataItems(def)) {
                if (name != null && name.equals(item.getString("Name"))) {
                    return describe(new DataDictBuilder.Builder(ctx, name, item).build(), item);
                }
            }
        }
        return null;
    }

    /** Errors of the metadata stand-in. */
    public enum ErrorCode implements StandInErrorCode {
        UNKNOWN_TABLE("No definition of table \"{0}\" in TableSchemas."),
        BAD_TABLE_DEFINITION("The definition of table \"{0}\" is invalid: {1}"),
        UNKNOWN_DATA_ITEM("No data item \"{0}\" is defined."),
        BAD_DATA_ITEM("Data item \"{0}\" has an unknown type \"{1}\"."),
        UNKNOWN_APPLICATION("No application \"{0}\" in Applications.");

        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        @Override
        public String message() {
            return message;
        }

        /** The exception of this error. */
        public NwException of(final String... args) {
            return new NwSysException(this, args);
        }
    }
}
