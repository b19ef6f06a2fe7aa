package net.sysaza.coretotenantslimer.configs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.autofields.AutomaticNumberProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbTableTypeEntry;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Provides the SlimerConfg settings for the <code>GlobalSearches</code>
 * table.
 * <i>Note for future developers</i>, this is the class is to be used as a
 * well-documented reference.
 * <p>
 * The GlobalSearches table has it's <code>GlobalSearchValue</code> column that
 * can contain a multitude of different types of information, however in this
 * case the defaultObject's data is flattened and it's pieces are to be spread
 * out across multiple columns on the <code>Searches</code> table.
 * <p>
 * A single row in the Global Search table will have a <code>data</code> key
 * that contains a list of <i>saved</i> searches. A <i>saved search</i> is
 * precisely what would appear on the Saved Searches tab of list views,
 * throughout the system. This row will be used to flatten and coerce this key
 * into multiple records, all being placed into the <code>Searches</code> table.
 * Below is a listing that shows both types of keys and their likely
 * destinations. This list is sorted by mapper type and in the order in which
 * they will be referred to in the Configuration.
 * <p>
 * Global Search mapped Keys:
 * <ul>
 * <li>
 * <i>(simple)</i> DS <code>GlobalSearchKey</code> -&gt;
 * <code>ApplicationName</code></li>
 * <li>
 * <i>(fetch)</i> DS <code>GlobalSearchKey</code> -&gt;
 * <code>TableSchema</code></li>
 * <li>
 * <i>(simple)</i> DS <code>GlobalSearchValue.data.&bullet;.label</code> -&gt;
 * <code>SearchName</code></li>
 * <li>
 * <i>(simple)</i> DS <code>GlobalSearchValue.data.&bullet;.sort</code> -&gt;
 * <code>SearchSort</code></li>
 * <li>
 * <i>(parsed)</i> DS <code>GlobalSearchValue.data.&bullet;.data</code> -&gt;
 * <code>SearchQuery</code></li>
 * <li>
 * <i>(wrapped)</i> DS <code>GlobalSearchValue.data.&bullet;.pivotState</code> -&gt;
 * <code>SearchUIState</code></li>
 * <li>
 * <i>(simple)</i> DS <code>nwCreatedDate</code> -&gt;
 * <code>nwCreatedDate</code></li>
 * <li>
 * <i>(simple)</i> DS <code>nwCreatedByUser</code> -&gt;
 * <code>nwCreatedByUser</code></li>
 * <li>
 * <i>(simple)</i> DS <code>nwLastModifiedDate</code> -&gt;
 * <code>nwLastModifiedDate</code></li>
 * <li>
 * <i>(simple)</i> DS <code>nwLastModifiedByUser</code> -&gt;
 * <code>nwLastModifiedByUser</code></li>
 * <li>
 * <i>(simple)</i> DS <code>GlobalSearchValue.data.&bullet;.global</code> -&gt;
 * <code>GlobalSearch</code></li>
 * <li>
 * <i>(simple)</i> DS <code>GlobalSearchValue.data.&bullet;.default</code> -&gt;
 * <code>DefaultSearch</code></li>
 * </ul>
 *
 */
public class GlobalSearchesConfig implements SlimerConfig {
    /** Used to fetch the TableSchema associated to an Application. */
    private static final NwDbTableTypeEntry APP_ENTRY =
            new NwDbTableTypeEntry("Applications", BdmType.TENANTCORE);
    /** Used to fetch the TableSchema associated to an Application. */
    private static final Map<String, NwDataFieldType> APP_FIELDS =
            Map.of("ApplicationName", NwDataFieldType.TEXT);
    /** The name of the GlobalSearches table. */
    private static final String GLOBAL_SEARCHES = "GlobalSearches";
    /** The name of the Searches table. */
    private static final String SAVED_SEARCHES = "Searches"; 
    /** GlobalSearches Table in the Core. */
    private static final TableInfo SOURCE_TABLE =
            new TableInfo(GLOBAL_SEARCHES, BdmType.COREADMIN);
    /** Searches Table in the Tenant. */
    private static final TableInfo TARGET_TABLE =
            new TableInfo(SAVED_SEARCHES, BdmType.TENANT);
    /**
     * Fields that are common between both types of fields.
     * <p>
     * These are the keys on the src document which get mapped to the
     * destination document's fields.
     * <p>
     * A src key of underscore (&#95;) marks a field that has no source value and
     * whose value is supplied by its directive.
     */
    static final List<Mapping> COMMON_FIELDS = List.of(
            new Mapping("GlobalSearchKey", "ApplicationName"),
            new Mapping("nwCreatedDate", "nwCreatedDate"),
            new Mapping("nwCreatedByUser", "nwCreatedByUser"),
            new Mapping("nwLastModifiedDate", "nwLastModifiedDate"),
            new Mapping("nwLastModifiedByUser", "nwLastModifiedByUser"),
            new Mapping("_", "User").setDirective((doc, key) -> ""));
    /**
     * Fields that are associated to a saved search.
     * <p>
     * This mapping of keys are to be used to flatten out the fields present in the
     * GlobalSearchValue.data.&bullet; array.
     */
    static final List<Mapping> SEARCH_FIELDS = List.of(
            new Mapping("label", "SearchName"),
            new Mapping("data", "SearchQuery")
                    .setDirective((doc, key) ->
                        doc.get(key) == null ? null : Document.parse(doc.getString(key))),
            new Mapping("sort", "SearchSort"),
            new Mapping("global", "GlobalSearch"),
            new Mapping("default", "DefaultSearch"),
            new Mapping("pivotState", "SearchUIState")
                    .setDirective((doc, key) ->
                        doc.get(key) == null ? null : new Document("pivotState", doc.get(key))));
    /** The current context. */
    private NwContext nwCtx;
    /** The tenant to place into. */
    private String tenant;
    /** The report to pass-back to be reported. */
    private List<String> report = new ArrayList<>();
    /** The search key from the Tenant. */
    private DataDictBuilder searchKey;
    /** Contains the ApplicationName to TableSchema mapping. */
    private final Map<String, String> appTables = new HashMap<>();

    /**
     * Set up the search key.
     * 
     * @param nwCtx The current context.
     * @param report The current report.
     * @throws NwException 
     */
    @Override
    public void setUp(NwContext nwCtx, List<String> report)
            throws NwException {
        // TABLES holds one shared instance of this config, so setUp resets all per-run state
        // before each run. That includes the tenant, the report and the app cache.
        this.nwCtx = nwCtx;
        this.tenant = nwCtx.getTenant();
        this.report = report;
        this.appTables.clear();
        var bdm = BdmProcessor.createBdmProcessor(nwCtx, getTargetTable().getName());
        // The SearchKey data item of the Searches BDM, used below to fill automatic numbers on
        // each new record.
        this.searchKey = bdm.getDataItem("SearchKey");
    }
    
    /**
     * Prepare the slimer data.
     * <p>
     * Each GlobalSearch record will be processed and coerced into a saved search
     * record in the Tenant DB. Because of this each GlobalSearch record will have a
     * child list which will be processed to give us the saved search records
     * themselves.
     * 
     * @param oldRecord The Global Search record to process.
     * @return The saved search records to be inserted in the Tenant DB.
     */
    @Override
    public CoreToTenantSlimerData prepData(Document oldRecord) {
        var data = new CoreToTenantSlimerData();
        // -------------------------------------------------------- Get the children.
        var value = DataUtils.getDocument(oldRecord, "GlobalSearchValue", new Document());
        // A missing GlobalSearchValue or data list is treated as empty and yields no records.
        var oldSearches = DataUtils.getDocList(value, "data", new ArrayList<>());
        if (oldSearches.isEmpty()) {
            return data;
        }
        // ------------------ Process every saved search from the global search.
        for (int position = 0; position < oldSearches.size(); position++) {
            var oldSearch = oldSearches.get(position);
            // The id is the source nwId plus the list position. For example, "abc" with three
            // searches gives "abc-0", "abc-1" and "abc-2". The ids stay the same on reruns, so
            // repeated rows fail as duplicate keys. A missing source nwId gives "null-0".
            var newRecord = new Document("nwTenantStripe", tenant)
                    .append("nwId", oldRecord.get("nwId") + "-" + position);
            // Any failure while mapping one search is reported, and the remaining searches still
            // run. Examples are a non-string data field, malformed JSON in it, or a failed app
            // lookup.
            try {
                // --------------------------------- Add fields that are of either type.
                process(SEARCH_FIELDS, oldSearch, newRecord);
                process(COMMON_FIELDS, oldRecord, newRecord);
                // ----------------------------------- Include table schema from app.
                if (!mapTableFromApp(newRecord) || skip(newRecord)) {
                    continue;
                }
                // nwCtx is null only if setUp never ran; in that case automatic numbering is
                // skipped.
                if (nwCtx != null) {
                    AutomaticNumberProcessor.process(nwCtx, newRecord, searchKey);
                }
                data.addData(newRecord);
            } catch (Exception e) {
                // -------------------- Record and go to next one.
                report.add("Record failed to be mapped. Cause -> " + e.getMessage());
            }
        }
        return data;
    }
    
    /**
     * Using the app name on the given new record, look up the TableSchema that
     * is used. Every Global search MUST and SHOULD have this field set.
     * 
     * @param newRecord The record to set the table name of.
     * @return If the App was a valid app that has it's TableSchema set.
     * @throws NwException 
     */
    private boolean mapTableFromApp(Document newRecord)
            throws NwException{
        // Without setUp no lookup is done, every record passes, and no TableSchema is set.
        if (nwCtx == null) {
            return true;
        }
        var app = newRecord.getString("ApplicationName");
        if (StringUtils.isEmpty(app)) {
            return false;
        }
        // Only apps that return a row are cached. An app with no row is queried again for every
        // record that names it.
        if(!appTables.containsKey(app)) {
            try (var conn = NwDbConnection.getConnection(nwCtx, BdmType.TENANTCORE);
                    var result = new NwDbQueryStatementLowLevelBuilder(nwCtx, APP_ENTRY)
                    .setStreamMode(true)
                    .setFieldTypeMap(APP_FIELDS)
                    .setFilterCriteria(new Document("ApplicationName", app))
                    .build().execute(conn)) {
                  // Only the first matching Applications row is used.
                  if (result.hasNext()) {
                      appTables.put(app, result.next().getString("TableSchema"));
                  }
            }
        }
        var table = appTables.get(app);
        // An app whose row has an empty or missing TableSchema is cached but still rejected.
        if (StringUtils.isEmpty(table)) {
            return false;
        }
        newRecord.put("TableSchema", table);
        return true;
    }

    /**
     * Whether to skip saving this search record.
     * <p>
     * A record is skipped when it has no search name or when it's a default
     * search.
     * 
     * @param doc The search record.
     * @return If we should skip the document.
     */
    private static boolean skip(Document doc) {
        // Every mapping stores its key even when the value is null, so DefaultSearch is always
        // present. getBoolean returns false for null and throws for a non-Boolean value, which
        // prepData reports.
        return doc.getString("SearchName") == null ||
                (doc.containsKey("DefaultSearch") &&
                        doc.getBoolean("DefaultSearch", false));
    }

    /**
     * Process a mapping of keys from one src document into another.
     * 
     * @param mappings The mapping of keys.
     * @param oldDoc The src document.
     * @param newDoc The dst document.
     */
    private static void process(List<Mapping> mappings, Document oldDoc, Document newDoc){
        for (var mapping : mappings) {
            mapping.map(oldDoc, newDoc);
        }
    }
  
    /**
     * A field mapping.
     * 
     */
    static class Mapping {
        private final String from;
        private final String to;
        /**
         * Without a directive, the source value is copied as is, null included.
         */
        private BiFunction<Document, String, Object> directive = Document::get;

        private Mapping(String from, String to) {
            this.from = from;
            this.to = to;
        }

        private Mapping setDirective(BiFunction<Document, String, Object> directive){
            this.directive = directive;
            return this;
        }

        private void map(Document fromDoc, Document toDoc){
            // put also stores a null result, so the destination always receives the to key. The
            // User mapping never reads its underscore key, because its directive ignores it.
            toDoc.put(to, directive.apply(fromDoc, from));
        }
        
        /** Get the src field. */
        public String getFrom() {
            return from;
        }

        /** Get the dst field. */
        public String getTo() {
            return to;
        }
    }

    @Override
    public TableInfo getSourceTable() {
        return SOURCE_TABLE;
    }

    @Override
    public TableInfo getTargetTable() {
        return TARGET_TABLE;
    }
}
