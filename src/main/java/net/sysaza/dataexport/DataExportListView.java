package net.sysaza.dataexport;

import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.dataaccess.ApplicationProcessor;
import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.LookupProcessor;
import net.sysaza.dataaccess.MetadataQuery;
import net.sysaza.dataaccess.NwFetch;
import net.sysaza.dataaccess.QueryGenerator;
import net.sysaza.dataaccess.applications.ApplicationsSchemaLoader;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.DataItemUtilities;
import net.sysaza.dataaccess.utilities.ExportFieldSequencer;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.utilities.ConfigProperties;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jsoup.Jsoup;

/**
 * Streams a list view as CSV: one header line built from the field metadata, then one line per
 * fetched row, with each value placed by its column index in header.
 */
public class DataExportListView implements StreamingOutput {
    // Constants
    private static final String ADDRESS = "Address";
    private static final String NAME = "Name";
    private static final String CURRENCY = "Currency";
    private static final String SCHEMA_LOOKUP = "Schema Lookup";
    private static final String PICTURE = "Picture";
    private static final String COLOR = "Color";
    private static final String TEXT_EDITOR = "TextEditor";
    private static final String NAMENAME_INVERTED = "NameNameInverted";
    private static final String ADDRESS_FULL = "AddressFull";
    private static final String NW_TABLE = "nwTable";
    private static final String LIST_FIELD_SELECTION = "ListFieldSelection";
    private static final String CURRENCY_CODE = "CurrencyCode";
    private static final String CHILD_NAME = "ChildName";
    private static final String DATA_ITEM = "DataItem";
    private static final String IS_NESTED = "isNested";
    private static final String DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME = "DynamicListLookupDependentColumnName";
    private static final String DYNAMIC_LIST_LOOKUP_KEY = "DynamicLookup";
    private static final String LIST_LOOKUP_NAME = "LookupName";
    private static final String TABLE_LOOKUP_DATA_ITEM_NAME = "LookupField";
    private static final String PARENT_NAME = "ParentName";
    private static final String RELATED_TABLE = "RelatedTable";
    private static final String SYNONYM = "Synonym";
    private static final String SEQUENCE = "Sequence";
    private static final String TYPE = "Type";
    private static final String WORKFLOW_INSTANCE = "znwWorkflowInstance";
    private static final String WORKFLOW_STATE = "WorkflowCurrentState";
    private static final String FIELD_DISPLAY_HIDDEN = "Hidden";
    private static final String FIELD_STATUS_REMOVED = "Removed";
    /**
     * Appended as the last columns when the request names no columns.
     */
    private static final List<String> auditList = new ArrayList<>(Arrays.asList("nwCreatedByUser", "nwCreatedDate", "nwLastModifiedByUser", "nwLastModifiedDate", "nwExternalId"));
    /**
     * Shared result of getIncludedFields for "nothing included"; callers only iterate it, since
     * anything added here would appear for every table.
     */
    private static final ArrayList<Document> emptyList = new ArrayList<Document>();
    private static final Map<String, NwDataFieldType> applicationsFieldTypes = Map.of("ApplicationName", NwDataFieldType.TEXT, "Lifecycle", NwDataFieldType.TEXT);

    // Private members
    private JwtTokenHandler token;
    private Document doc;
    private String docTable;
    private QueryGenerator query;
    private String application;
    /**
     * Maps each column key (a DATA_ITEM, or DATA_ITEM_CurrencyCode) to its zero-based position, in
     * header order. Filled by buildHeader and read by processRows, so the header must be built
     * before any row.
     */
    private LinkedHashMap<String, Integer> header = new LinkedHashMap<String, Integer>();

    // Methods
    public DataExportListView(JwtTokenHandler tokenIn, Document docIn, QueryGenerator query, String applicationIn) {
        this.token = tokenIn;
        this.doc = docIn;
        this.application = applicationIn;
        this.query = query;
    }

    /**
     * This method takes in a given Bdm and loops through all the fields associated to that bdm
     * and retrieves the metadata necessary to process and export the data item.
     * If the data item is of the type 'Address' or 'Name', the method also retrieves the metadata fields
     * necessary to export/process the name/address within a bdm. If a bdm is nested within a field, the
     * method loops through the nested Bdm, retrieves the metadata information and also populates the
     * field within the parent bdm of where the nested bdm lives.
     * @param nwCtx Nextworld Context
     * @param bdm Bdm Processor to load and process.
     * @param isJoinTable Boolean - If we are processing a join table.
     * @param includedMap Fields to include, keyed by table name and then by data item name.
     * @return A List of Fields to process and export.
     * @throws IOException Throws exception on errors.
     * @throws NwSysDataExportException If a nested bdm cannot be created.
     *
     *
     *
     * "DataItem" : "TextField", //The name of the data item
     * "ParentName" : "relatedSchemaField" // If a field is nested, then it is pointing to the main field which holds
     *          the related table (e.g relatedSchemaField)
     * "ChildName" : "AccountName" //The name of an inner data item retrieved from a bdm that is found within the main bdm
     * "Sequence" : 1 //The sequence that the fields show up in the app (i.e Field - Sequence - Description)
     * "LookupName" : "someListLookup" //The name of the List Lookup if the field has one associated with it
     * "DynamicListLookupDependentColumnName" : "someColumn" //The column whose value names the list lookup to use
     * "Type" : "Text" //The type of the data item field
     * "RelatedTable" : "SchemaName" //The name of the table the table lookup is pointing to
     * "LookupField" : "relatedSchemaField" //This is the name of the data item in a related schema if a table lookup is being used.
     * "Synonym" : "Text Field" //This is the name of the app field to be used as the header name for the CSV.
     * "isNested" : true // If the field is a nest, and we are finding data items within that nest.
     */
    private static List<Document> getDataItemNames(NwContext nwCtx, BdmProcessor bdm, boolean isJoinTable, HashMap<String, HashMap<String, ArrayList<Document>>> includedMap)throws IOException, NwSysDataExportException{
        // Initialize our variables
        if (bdm == null){
            throw new IOException("Data Export Bdm cannot be null");
        }
        List<Document> newFields = new ArrayList<>();
        String bdmName = bdm.getbdmName();
        // Loop through all the fields in the bdm
        for (Map.Entry<String, DataDictBuilder> entryMap : bdm.getDictItems().entrySet()) {
            DataDictBuilder entry = entryMap.getValue();
            // Loop through each included field for this data item
            for(Document includedField: getIncludedFields(bdmName, includedMap, entry.getName())){
                // Any other bdm-valued field expands into one column per data item of the nested
                // bdm; Currency, Name, Address and the workflow instance stay single columns
                // handled by getSingleName.
                if (entry.isBdm() && !StringUtils.equals(entry.getType(), CURRENCY) && !StringUtils.equals(entry.getType(), NAME) && !StringUtils.equals(entry.getType(), ADDRESS) && !entry.getName().equals(WORKFLOW_INSTANCE)) {
                    BdmProcessor innerBdm;
                    try {
                        innerBdm = BdmProcessor.createBdmProcessorFromDdb(nwCtx, entry);
                    } catch (NwException ex) {
                        throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.BDM_ERROR, new String[]{entry.getObjectSchema()});
                    }
                    // A nested field whose bdm cannot be built is left out of the export instead
                    // of failing it.
                    if (innerBdm == null) {
                        continue;
                    }
                    List<DataDictBuilder> innerDocs = innerBdm.getDataList();
                    for (DataDictBuilder innerEntry : innerDocs) {
                        newFields.add(getSingleName(innerEntry, bdm, innerBdm, isJoinTable, true, includedField));
                    }
                }else{
                    newFields.add(getSingleName(entry, bdm, null, isJoinTable, false, includedField));
                }
            }
        }
        return newFields;
    }

    /**
     * Builds the metadata document for one export column from a dictionary entry and the
     * included-field entry that selected it.
     */
    private static Document getSingleName(DataDictBuilder entry, BdmProcessor parentBdm, BdmProcessor innerBdm, boolean isJoinTable, boolean isFromInnerBdm, Document includedField) {
        Document field = new Document();
        if (isFromInnerBdm) {
            // If the bdm is nested within this field, populate nested information.
            if (isJoinTable) {
                // Join sub-table nested columns read as Parent$Inner_Child, e.g. Orders, Item and
                // Qty give Orders$Item_Qty; PARENT_NAME is the row key holding the nested
                // document.
                field.put(DATA_ITEM, parentBdm.getbdmName() + "$" + innerBdm.getbdmName() + "_" + entry.getName());
                field.put(PARENT_NAME, parentBdm.getbdmName() + "$" + innerBdm.getbdmName());
                field.put(CHILD_NAME, entry.getName());
            } else {
                // Outside a join the column is Inner_Child, and the nested document is read from
                // the row under the included field's own data item.
                field.put(DATA_ITEM, innerBdm.getbdmName() + "_" + entry.getName());
                field.put(PARENT_NAME, includedField.getString(DATA_ITEM));
                field.put(CHILD_NAME, entry.getName());
            }
            field.put(TYPE, entry.getType());
            field.put(IS_NESTED, true);
            field.put(SYNONYM, includedField.getString(SYNONYM) + "_" + entry.getName());
        } else {
            // Populate metadata information.
            if (isJoinTable) {
                field.put(DATA_ITEM, parentBdm.getbdmName() + "$" + entry.getName());
            } else {
                field.put(DATA_ITEM, entry.getName());
            }
            if (StringUtils.equals(entry.getType(), CURRENCY)) {
                // Marks a currency column: buildHeader adds a CurrencyCode column after it, and
                // formatRowItem reads its value as a currency document.
                field.put("CX", true);
            }
            field.put(TYPE, entry.getType());
            // If the field is a table lookup, then populate the necessary information so that it can be processed accordingly
            if (StringUtils.equals(entry.getType(), SCHEMA_LOOKUP) || (StringUtils.equals(entry.getType(), "Text") && entry.getBdmRelationship() && !StringUtils.equals(entry.getBdmReference(), parentBdm.getbdmName()) && !StringUtils.equals(entry.getName(), includedField.getString(DATA_ITEM)))) {
                field.put(RELATED_TABLE, entry.getBdmReference());
                if (includedField.getString(DATA_ITEM)!=null) {
                    field.put(TABLE_LOOKUP_DATA_ITEM_NAME, includedField.getString(DATA_ITEM));
                    // The column key gains the looked-up item, e.g. Customer with lookup item
                    // CustomerName becomes Customer_CustomerName.
                    field.put(DATA_ITEM, field.getString(DATA_ITEM) + "_" + includedField.getString(DATA_ITEM));
                }
            }
            // If a field is a nestable data item (i.e Name, address, workflow), populate the necessary information so that it can be processed accordingly
            else if (StringUtils.equals(entry.getType(), NAME)) {
                // Name, Address and the workflow instance each export one inner value: CHILD_NAME
                // is read from the document under PARENT_NAME, e.g. Contact becomes
                // Contact_NameNameInverted.
                field.put(PARENT_NAME, field.getString(DATA_ITEM));
                field.put(DATA_ITEM, field.getString(DATA_ITEM) + "_" + NAMENAME_INVERTED);
                field.put(CHILD_NAME, NAMENAME_INVERTED);
                field.put(IS_NESTED, true);
            } else if(StringUtils.equals(entry.getType(), ADDRESS)) {
                field.put(PARENT_NAME, field.getString(DATA_ITEM));
                field.put(DATA_ITEM, field.getString(DATA_ITEM) + "_" + ADDRESS_FULL);
                field.put(CHILD_NAME, ADDRESS_FULL);
                field.put(IS_NESTED, true);
            } else if(StringUtils.equals(entry.getName(), WORKFLOW_INSTANCE)) {
                field.put(PARENT_NAME, field.getString(DATA_ITEM));
                field.put(DATA_ITEM, field.getString(DATA_ITEM) + "_" + WORKFLOW_STATE);
                field.put(CHILD_NAME, WORKFLOW_STATE);
                field.put(IS_NESTED, true);
            }
            field.put(SYNONYM, includedField.getString(SYNONYM));
        }
        // Check to see if a field uses a list lookup, and add that field name to the document if available.
        if (StringUtils.isNotEmpty(includedField.getString(LIST_LOOKUP_NAME))) {
            field.put(LIST_LOOKUP_NAME, includedField.getString(LIST_LOOKUP_NAME));
        }
        if (StringUtils.isNotEmpty(includedField.getString(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME))) {
            field.put(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME, includedField.getString(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME));
        }
        // Add the sequence number to the overall field object and return.
        field.put(SEQUENCE, includedField.getInteger(SEQUENCE));
        return field;
    }

    // loops through the query in the required order to build the CSV file and outputs out individually.
    @Override
    public void write(OutputStream output) throws IOException {
        // Get the header values
        try(NwContext nwCtx = new NwUserContextBuilder(token)
                .setApplication(application)
                .build();
        ) {
            //Get BDM data from doc
            docTable = doc.getString(NW_TABLE) == null ? doc.getString("TableSchema"): doc.getString(NW_TABLE);
            BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwCtx, docTable);

            // Initialize the fields object that will store the mata data fields and loop through the bdm
            List<Document> newFields = new ArrayList<>();
            HashMap<String, HashMap<String, ArrayList<Document>>> includedMap = buildIncludedMap(nwCtx, bdm, doc);

            if (bdm.isJoin()) {
                // if a bdm is a joined table and there are multiple bdms involved, loop through each table
                // and add the fields to the main docs.

                // For use with our is Join Table
                int count = 0;
                for (String table : bdm.getJoinTables()) {
                    BdmProcessor joinTableBdm = BdmProcessor.createBdmProcessor(nwCtx, table);
                    // Only the first join table keeps plain names; every later table is handled as
                    // a sub table, so its names get the Table$ prefix as in MAIN$SUB.
                    if (count == 0) {
                        // This is a main table join || MAIN$SUB
                        newFields.addAll(getDataItemNames(nwCtx, joinTableBdm, false, includedMap));
                        count++;
                    } else {
                        // This is a sub table join || MAIN$SUB1$SUB2...$SUBN
                        newFields.addAll(getDataItemNames(nwCtx, joinTableBdm, true, includedMap));
                    }
                }
            } else {
                newFields = getDataItemNames(nwCtx, bdm, false, includedMap);
            }

            // Sort the entire list by sequence
            newFields.sort(new ExportFieldSequencer());

            // Build the header list for the CSV
            buildHeader(newFields, output);

            // Grab the row limit and cap any value greater than the configured limit.
            int exportRowLimit = ConfigProperties.getProperty(Integer.class, "CsvExportRowLimit", 10000);
            // Clamps the requested row count: with a limit of 10000, MaximumRows 50000 gives
            // 10000, and 0 or a negative value gives 10; a missing value uses the limit.
            int rows = doc.getInteger("MaximumRows", exportRowLimit);
            if (rows  > exportRowLimit) {
                rows = exportRowLimit;
                // If you query set maximum rows to anything below 1, set it to 10 as a sane minimum
            } else if (rows < 1) {
                rows = 10;
            }

            // Process the rows.
            processRows(nwCtx, output, rows, newFields);
        } catch (Exception ex){
            // If we fail to query the results, return some description of the error
            output.write(String.format("Failed to stream download: %s", ex.getMessage()).getBytes());
            output.flush();
            NwServerLogger.error("Failed to download CSV: " + ex.getMessage());
        }
    }

    /**
     * Returns the included-field entries for one data item of one table, or the shared empty list
     * when the map, table or item is absent, so that item produces no column.
     */
    private static ArrayList<Document> getIncludedFields(String bdmName, HashMap<String, HashMap<String, ArrayList<Document>>> includedMap, String entryName) {
        ArrayList<Document> returnList = emptyList;
        if(includedMap!=null) {
            HashMap<String, ArrayList<Document>> includedFieldMap = includedMap.get(bdmName);
            if (includedFieldMap != null) {
                returnList = includedFieldMap.getOrDefault(entryName, emptyList);
            }
        }
        return returnList;
    }

    private static HashMap<String, HashMap<String, ArrayList<Document>>> buildIncludedMap(NwContext nwCtx, BdmProcessor bdm, Document requestBody) throws NwException {
        Document appDoc = loadAppDoc(nwCtx);
        HashMap<String, HashMap<String, ArrayList<Document>>> includedMap;
        // With a columns list only those columns are exported, in request order; otherwise the
        // application's list field selection is used, with workflow columns first and audit fields
        // last.
        if(requestBody.get("columns")!=null){
            includedMap = buildFieldListForGivenColumns(nwCtx, bdm, appDoc, requestBody);
        } else{
            includedMap = new HashMap<>();
            // One counter across workflow, list and audit fields keeps their sequence numbers
            // increasing in that order.
            AtomicInteger num = new AtomicInteger(0);
            buildWFMap(nwCtx, bdm, appDoc, num, includedMap);
            for(Document entry: appDoc.getList(LIST_FIELD_SELECTION, Document.class)){
                String display = DataUtils.getDocString(entry, "ListViewDisplayOption", "");
                String status = DataUtils.getDocString(entry, "FieldStatusDetail", "");
                if (!StringUtils.equals(FIELD_DISPLAY_HIDDEN, display) && !StringUtils.equals(status, FIELD_STATUS_REMOVED)) {
                    // Splits at the first underscore only: Contact_Name gives outer item Contact
                    // and inner item Name; a name with no underscore is both.
                    String[] splitName = entry.getString("Field").split("_",2);
                    String fieldName = splitName.length==1 ? splitName[0] : splitName[1];
                    String tableName = bdm.isJoin() ? entry.getString("TableSchema") : bdm.getbdmName();
                    Document field = populateDataItemDetails(nwCtx, bdm, fieldName, appDoc, entry.getString("Field"), num);
                    addFieldToIncludedFieldMap(includedMap, field, tableName, splitName[0]);
                }
            }
            for (String auditField : auditList) {
                // In a join the audit fields belong to the first join table.
                String tableName = bdm.isJoin() ? bdm.getJoinTables().get(0) : bdm.getbdmName();
                Document field = populateDataItemDetails(nwCtx,bdm,auditField,appDoc, auditField, num );
                addFieldToIncludedFieldMap(includedMap, field, tableName, auditField);
            }
        }
        return includedMap;
    }

    private static Document loadAppDoc(NwContext nwCtx) throws NwException {
        try (MetadataQuery fetchByName = new MetadataQuery()) {
            fetchByName.loadSingleData(nwCtx, nwCtx.getLifecycle(), "Applications", "ApplicationName", nwCtx.getApplication(), BdmType.TENANTCORE, applicationsFieldTypes);
            // An application that cannot be found ends the export with INVALID_APP.
            if(!fetchByName.hasNext()){
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_APP, new String[]{nwCtx.getApplication()});
            }
            Document appDoc = fetchByName.getNextDocument();
            if (appDoc == null) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_APP, new String[]{nwCtx.getApplication()});
            }
            // Load the application's schema into the app document
            new ApplicationsSchemaLoader().loadSchema(nwCtx, appDoc, false);

            return appDoc;
        }
    }
    private static HashMap<String, HashMap<String, ArrayList<Document>>> buildFieldListForGivenColumns(NwContext nwCtx, BdmProcessor bdm, Document appDoc, Document requestDoc) throws NwException {
        HashMap<String, HashMap<String, ArrayList<Document>>> includedMap = new HashMap<>();
        AtomicInteger num = new AtomicInteger(0);
        List<Document> columns = requestDoc.getList("columns", Document.class); // "columns" : [{"field":"TextField", .-- for loop on each field -- }]
        for (Document column : columns) {
            String fullFieldName = column.getString("field");
            // Field names are parsed as [Table$]Outer[_Inner]: Sub$Contact_Name gives table Sub,
            // outer Contact, inner Name; without $ the table is the primary join table or the bdm
            // itself.
            String baseTableName = bdm.isJoin() ? bdm.getPrimaryJoinTable() : bdm.getbdmName();
            String[] joinSplit = fullFieldName.split("\\$", 2);
            String tableName = joinSplit.length==1 ? baseTableName : joinSplit[0];
            String fieldNameNoJoin = joinSplit.length==1 ? joinSplit[0] : joinSplit[1];
            String[] fieldSplit = fieldNameNoJoin.split("_", 2);
            String fieldName = fieldSplit.length==1 ? fieldSplit[0] : fieldSplit[1];
            Document field = populateDataItemDetails(nwCtx, bdm, fieldName, appDoc, fullFieldName, num);
            addFieldToIncludedFieldMap(includedMap, field, tableName, fieldSplit[0]);
        }
        return includedMap;
    }

    private static Document populateDataItemDetails(NwContext nwCtx, BdmProcessor bdm, String dataItemName, Document appDoc, String fullFieldName, AtomicInteger sequencer) throws NwException {
        // The workflow instance column shows the current state, so its metadata comes from
        // WorkflowCurrentState.
        String dataItemToLoad = dataItemName.equals(WORKFLOW_INSTANCE) ? WORKFLOW_STATE : dataItemName;
        Document dataItem = bdm.loadDict(nwCtx, dataItemToLoad);
        String type = dataItem.getString("DataItemType");
        // Picture and Color items return null, which addFieldToIncludedFieldMap drops, so they
        // never get a column.
        if (StringUtils.equals(PICTURE, type) || StringUtils.equals(COLOR, type)) {
            return null;
        }
        Document field = new Document(DATA_ITEM, dataItemName);
        if (dataItem.getString(LIST_LOOKUP_NAME) != null) {
            field.put(LIST_LOOKUP_NAME, dataItem.getString(LIST_LOOKUP_NAME));
        }
        String dynamicListLookupName =  dataItem.getString(DYNAMIC_LIST_LOOKUP_KEY);
        if (StringUtils.isNotEmpty(dynamicListLookupName)) {
            field.put(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME, dynamicListLookupName);
        }
        field.put(SYNONYM, DataItemUtilities.getListSynonym(nwCtx, appDoc, fullFieldName, dataItem));
        // Sequence numbers start at 1 for each map build.
        field.put(SEQUENCE, sequencer.incrementAndGet());
        return field;
    }

    private static void addFieldToIncludedFieldMap(HashMap<String, HashMap<String, ArrayList<Document>>> fieldMap, Document fieldDoc, String tableName, String mainField) {
        // A null document is ignored; entries with the same outer item collect in one list.
        if (fieldDoc != null) {
            fieldMap.computeIfAbsent(tableName, fieldOrTableMap -> new HashMap<>()).computeIfAbsent(mainField, fieldList -> new ArrayList<>()).add(fieldDoc);
        }
    }

    private static void updateMap(NwContext nwCtx, BdmProcessor bdm, Document appDoc, AtomicInteger num, HashMap<String, HashMap<String, ArrayList<Document>>> includedMap) throws NwException {
        Document dataItem = bdm.loadDict(nwCtx, WORKFLOW_STATE);
        // Keyed under znwWorkflowInstance so the instance field of the bdm picks it up, while the
        // header name comes from the state item.
        Document field = new Document(DATA_ITEM, WORKFLOW_INSTANCE);
        field.put(SYNONYM, DataItemUtilities.getListSynonym(nwCtx, appDoc, WORKFLOW_STATE, dataItem));
        field.put(SEQUENCE, num.incrementAndGet());
        String tableName = bdm.isJoin() ? bdm.getJoinTables().get(0) : bdm.getbdmName();
        includedMap.computeIfAbsent(tableName, fieldOrTableMap -> new HashMap<>()).computeIfAbsent(WORKFLOW_INSTANCE, fieldList -> new ArrayList<>()).add(field);
    }

    private static void buildWFMap(NwContext nwCtx, BdmProcessor bdm, Document appDoc, AtomicInteger num, HashMap<String, HashMap<String, ArrayList<Document>>> includedMap) throws NwException {
        // In a join each workflow-enabled join table adds its own workflow column before the join
        // bdm itself is checked.
        if (bdm.isJoin()){
            List<String> joinTables = bdm.getJoinTables();
            for(String table : joinTables){
                BdmProcessor joinBdm = BdmProcessor.createBdmProcessor(nwCtx, table);
                if (joinBdm.isWorkflowEnabled(nwCtx)) {
                    updateMap(nwCtx, joinBdm, appDoc, num, includedMap);
                }
            }
        }
        if(bdm.isWorkflowEnabled(nwCtx)){
            updateMap(nwCtx, bdm, appDoc, num, includedMap);
        }
    }

    private void buildHeader(List<Document> fields, OutputStream output)throws IOException{
        // Starts at -1 so the first incrementAndGet yields column index 0, matching the row array
        // in processRows.
        AtomicInteger num = new AtomicInteger(-1);
        ArrayList<String> headerSynonyms = new ArrayList<String>();

        for(Document entry : fields) {
            String dataItem = entry.getString(DATA_ITEM);
            // A data item listed more than once gets a single column; every field object with that
            // name writes into the same cell, so the last one in sequence order decides its value.
            if (!header.containsKey(dataItem)) {
                header.put(dataItem, num.incrementAndGet());
                if (entry.getString(SYNONYM) != null) {
                    headerSynonyms.add(entry.getString(SYNONYM));
                } else {
                    headerSynonyms.add(dataItem);
                }
            }
            // Add Currency Code if necessary (once for a field that is listed twice)
            if (entry.containsKey("CX") && !header.containsKey(dataItem + "_" + CURRENCY_CODE)) {
                // The code column is numbered right after its currency column, e.g. Price at index
                // 2 puts Price_CurrencyCode at 3.
                header.put(dataItem + "_" + CURRENCY_CODE, num.incrementAndGet());
                headerSynonyms.add(entry.getString(SYNONYM) + "_" + CURRENCY_CODE);
            }
        }
        // A synonym holding a comma, quote or line break is quoted as a data cell is
        headerSynonyms.replaceAll(name -> StringUtils.containsAny(name, ",\"\r\n") ? "\"" + name.replace("\"", "\"\"") + "\"" : name);
        // CSV lines end with CRLF, as in RFC 4180.
        String headerOut = String.join(",", headerSynonyms) + "\r\n";
        output.write(headerOut.getBytes());
        output.flush();

    }

    /**
     * Writes at most rows lines of the query result, flushing after each one.
     */
    private void processRows(NwContext nwCtx, OutputStream output, int rows, List<Document> fields)throws NwException, IOException{
        try (NwFetch fetchR = new NwFetch(nwCtx, docTable, ApplicationProcessor.createApp(nwCtx, nwCtx.getApplication(), docTable))) {
            fetchR.setIsDirectStream(true);
            fetchR.setQuery(query);
            fetchR.setGetResultSize(true);
            // Process the first entry.
            if (fetchR.fetch().getResultSize() > 0) {
                // Ends when the fetch runs out or after rows lines have been written, whichever
                // comes first.
                for (int cnt = 0; fetchR.getNextRow() && cnt < rows; cnt++) {
                    Document data = fetchR.getDocumentRowData();
                    // The row is as wide as the header; cells no field fills stay empty.
                    String[] thisRow = new String[header.size()];
                    Arrays.fill(thisRow, "");
                    for (Document fieldObject : fields) {
                        String headerName = fieldObject.getString(DATA_ITEM);
                        if (DataUtils.getDocBool(fieldObject, "CX", false)) {
                            Integer index = header.get(headerName + "_" + CURRENCY_CODE);
                            // The code comes from the currency document itself; a missing or
                            // non-document value leaves the code cell empty.
                            if(index!=null && data.containsKey(headerName) && data.get(headerName, Document.class)!=null) {
                                String code = data.get(headerName, Document.class).getString("CurrencyCode");
                                if (code != null) {
                                    thisRow[index.intValue()] = code;
                                }
                            }
                        }
                        Integer index = header.get(headerName);
                        if (index != null) {
                            thisRow[index.intValue()] = processRow(nwCtx, data, fieldObject);
                        }
                    }
                    // Values come back already quoted by formatRowItem, so a plain comma join
                    // keeps cells apart.
                    String rowOut = String.join(",", thisRow);
                    rowOut += "\r\n";
                    output.write(rowOut.getBytes());
                    output.flush();
                }
            }
        }
    }

    private static final int EXPORT_CHAR_LIMIT = 32767; // Limit imposed by Excel
    private static String processRow(NwContext nwCtx, Document data, Document fieldObject) throws NwException {
        String field = fieldObject.getString(DATA_ITEM);
        Object value;
        boolean fromNested = fieldObject.getBoolean(IS_NESTED, false);
        if (fromNested) {
            String parentName = fieldObject.getString(PARENT_NAME);
            String childName = fieldObject.getString(CHILD_NAME);
            // A parent value that is not a document is exported as it is.
            Object val = data.get(parentName);
            if (val instanceof Document) {
                value= ((Document) val).get(childName);
            } else {
                value = val;
            }
        } else {
            value = data.get(field);
        }
        // If it is a table lookup
        if (value instanceof Document && fieldObject.containsKey(RELATED_TABLE)) {
           value = getTableLookupField(nwCtx, value, fieldObject);
        }
        // Only string codes are turned into display text; a blank lookup name leaves the code as
        // it is.
        if (isListLookup(fieldObject) && value instanceof String stringVal ) {
            String lookupToUse = getNameOfListLookupToUse(data, fieldObject);
            if (!StringUtils.isEmpty(lookupToUse)) {
                value = LookupProcessor.getLookupDisplay(nwCtx, lookupToUse, stringVal);
            }
        }

        // Strip HTML for a rich text editor field.
        if(value!=null && value.getClass() == String.class && StringUtils.equals(fieldObject.getString(TYPE), TEXT_EDITOR)) {
         value = Jsoup.parse((String)value).text();
        }

        return formatRowItem(value, fieldObject);
    }

    private static boolean isListLookup(Document fieldObject) {
        return fieldObject.containsKey(LIST_LOOKUP_NAME) || fieldObject.containsKey(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME);
    }

    @Nullable
    private static String getNameOfListLookupToUse(Document currentRowOfData, Document fieldObject) {
        final String listLookupName;
        if (fieldObject.containsKey(LIST_LOOKUP_NAME)) {
            listLookupName = fieldObject.getString(LIST_LOOKUP_NAME);
        } else if (fieldObject.containsKey(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME)) {
            // For a dynamic lookup the lookup name is read from another column of the same row, so
            // it can differ row by row.
            listLookupName = currentRowOfData.getString(fieldObject.getString(DYNAMIC_LIST_LOOKUP_DEPENDENT_COLNAME));
        } else {
            listLookupName = null;
        }
        return listLookupName;
    }

    private static Object getTableLookupField(NwContext nwCtx, Object value, Document fieldObject) throws NwException {
        if (value != null) {
            String relatedTable = fieldObject.getString(RELATED_TABLE);
            String field = fieldObject.getString(TABLE_LOOKUP_DATA_ITEM_NAME);
            // Create a BDM for the table lookup and grab the lookup name.
            BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwCtx, relatedTable);

            // Here we need to get the field's data item to determine if we should attempt to grab the Address/Name field or not
            Document dataItemMetaDataDoc = bdm.loadDict(nwCtx, field);
            // a table lookup without a relatedSchemaField specified will use the bdm's lookup field
            String lookupField = fieldObject.containsKey(TABLE_LOOKUP_DATA_ITEM_NAME) ? fieldObject.getString(TABLE_LOOKUP_DATA_ITEM_NAME) : dataItemMetaDataDoc.getString("RelatedSchemaField");
            if(lookupField == null){
                lookupField = bdm.getLookupField();
            }
            DataDictBuilder dataItem = bdm.getDictItems().get(lookupField);

            String dataItemType = dataItem.getType();
            // Only Name and Address lookup targets produce text; any other target type exports an
            // empty cell.
            if (StringUtils.equals(dataItemType, NAME) ) {
                Document valueAsDoc = (Document) value;
                value = valueAsDoc.getString(NAMENAME_INVERTED);
            } else if (StringUtils.equals(dataItemType, ADDRESS)) {
                Document valueAsDoc = (Document) value;
                value = valueAsDoc.getString(ADDRESS_FULL);
            } else {
                value = "";
            }
        }
        return value;
    }

    // Text starting with a formula character is prefixed with an apostrophe so spreadsheets show it as text.
    private static String escapeFormulaStart(String text) {
        // E.g. =SUM(A1) becomes '=SUM(A1); an empty string is returned unchanged.
        if (!text.isEmpty() && "=+-@\t\r".indexOf(text.charAt(0)) >= 0) {
            return "'" + text;
        }
        return text;
    }

    private static String formatRowItem(Object value, Document fieldObject) {
        // A null value becomes an empty, unquoted cell.
        if (value == null) {
            return "";
        }
        String rowItem = "";
        if (fieldObject.containsKey("CX")) {
            Document curVal = (Document) value;
            // CurrencyValue counts minor units shifted by CurrencyDecimals: 12345 with 2 decimals
            // gives 123.45. Currency cells are not quoted.
            Long number = DataUtils.getDocGenericLongNumber(curVal, "CurrencyValue", 0L);
            if(number!=null) {
                BigDecimal val = new BigDecimal(number);
                int dec = curVal.getInteger("CurrencyDecimals", 0);
                val = val.movePointLeft(dec);
                rowItem += val.toString();
            }
        } else {
            String newValue;
            if (value instanceof List) {
                ArrayList<String> tempStrings = new ArrayList<String>();
                ((List<?>) value).forEach(obj -> tempStrings.add(String.valueOf(obj)));
                // A list fills one cell with elements joined by ", ", and only the joined text's
                // first character is checked for a formula start.
                newValue = escapeFormulaStart(String.join(", ", tempStrings)).replaceAll("\"", "\"\"");
            } else if (value instanceof String) {
                newValue = escapeFormulaStart((String) value).replaceAll("\"", "\"\"");
            } else {
                // Other values, such as numbers, skip the formula check, so a negative number
                // keeps its leading minus sign.
                newValue = value.toString().replaceAll("\"", "\"\"");
            }
            // CSV can handle any length, but Excel has limits and truncates it if it isn't compliant to it.
            // This will ensure smoother support between different outputs
            if (newValue.length() > EXPORT_CHAR_LIMIT ) {
                // Keeps 32766 characters, one under the limit; a 40000-character value is cut to
                // 32766 before the surrounding quotes are added.
                newValue = newValue.substring(0, EXPORT_CHAR_LIMIT-1);
                // Every quote is doubled: an odd count means the cut split a pair, so its first half goes too
                if (StringUtils.countMatches(newValue, '"') % 2 != 0) {
                    newValue = newValue.substring(0, newValue.length() - 1);
                }
            }
            // Every non-currency cell is quoted, so embedded commas and line breaks stay inside
            // the cell.
            rowItem += "\"" + newValue + "\"";
        }
        return rowItem;
    }
}
