/*
 * Holds the configuration and run state for one data import, built from an import template
 * document. A caller constructs it with a context, may call useTemplate, then calls setDetails to
 * load the template, then validate. validate attaches data items to the mappings and sets up
 * currency, workflow, transaction scope and logic blocks before checking the template's overall
 * shape. Most getters then delegate to the parsed template, so none of them may run before
 * setDetails. The import run and final mappings are supplied later through setImportRun and
 * addFinalMapping.
 */
package net.sysaza.dataimport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportMode;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.DataImportTransactionScopeHD;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.mapping.MasterMapping;
import net.sysaza.dataimport.models.DataImportAttachmentMappingsObject;
import net.sysaza.dataimport.models.DataImportFileArchivingObject;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.models.DataImportMatchKeyObject;
import net.sysaza.dataimport.models.DataImportTemplatesObject;
import net.sysaza.dataimport.processors.LogicBlockProcessor;
import net.sysaza.dataimport.run.DataImportRun;
import net.sysaza.dataimport.utils.DataImportCurrencyConfig;
import net.sysaza.dataimport.utils.DataImportDataItemCache;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.datasource.DataSourceConfig;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * DataImport Context contains all of the items that are needed to properly
 * configure and run the Data Import framework.
 *
 */
public class DataImportContext {

    /**
     * Set once in the constructor and never null afterwards.
     */
    private NwContext nwCtx;
    /**
     * Raw template document, whose DataSourceConfig entry setDetails overwrites with the resolved
     * value.
     */
    private Document templateDoc;
    /**
     * Parsed template, which stays null until setDetails runs.
     */
    private DataImportTemplatesObject template;
    // Transient fields
    private boolean useTemplate = false;
    /**
     * Set by configureTransactionScope together with allOrNothingByFile, so isAllOrNothing being
     * true implies isAllOrNothingByFile is true as well.
     */
    private boolean allOrNothing = false;
    private boolean allOrNothingByFile = false;
    /**
     * Built in setDetails from the parsed template and used to resolve and check mapping data
     * items.
     */
    private DataImportDataItemCache dataItemCache;
    /**
     * Filled only through addFinalMapping, and the getter hands back this same list.
     */
    private List<MasterMapping> finalMappings = new ArrayList<>();
    /**
     * Must be set before getRunNumber is called, because that method dereferences it.
     */
    private DataImportRun importRun;
    private LogicBlockProcessor logicBlockProcessor;
    /**
     * Starts as an empty config and is replaced in setDetails by one built from the template
     * document.
     */
    private DataSourceConfig templateAttachmentConfig = new DataSourceConfig();

    /**
     * Stays null unless the template enables workflow.
     */
    private Document workflowInstance;
    private DataImportCurrencyConfig currencyConfig;

    /**
     * Constructs a new DataImport Context Model.
     *
     * @throws NwException
     */
    DataImportContext(NwContext nwCtxIn) throws NwException {

        // Set context
        if (nwCtxIn == null) {

            // A null context is rejected at once, so every later use of nwCtx can assume it is
            // present.
            throw new NwSysDataImportsException(
                    NwSysDataImportsException.ErrorCode.INVALID_JOB_CONTEXT);
        }

        nwCtx = nwCtxIn;
    }

    /**
     * Must be called before setDetails to take effect, since setDetails reads the flag when it
     * decides where the template comes from.
     */
    public DataImportContext useTemplate(boolean useTemplate) {

        this.useTemplate = useTemplate;
        return this;
    }

    public DataImportContext setDetails(Document jobDetails) throws NwException {

        // Both a null document and an empty document are rejected before any lookup happens.
        if (jobDetails == null || jobDetails.isEmpty()) {

            throw new NwSysDataImportsException(
                    NwSysDataImportsException.ErrorCode.INVALID_JOB_DEFINITION_NO_DOC);
        }

        // With useTemplate the given document is itself the template; otherwise it only supplies
        // the nwId used to fetch the stored template.
        if (useTemplate) {
            templateDoc = jobDetails;
        } else {

            String templateId = jobDetails.getString("nwId");

            // StringUtils.isEmpty treats both null and "" as missing, so either one fails with the
            // no-id error.
            if (StringUtils.isEmpty(templateId)) {

                throw new NwSysDataImportsException(
                        NwSysDataImportsException.ErrorCode.INVALID_JOB_DEFINITION_NO_ID);
            }

            templateDoc = DataImportDbUtils.fetchDataImportById(nwCtx, templateId);
        }// else

        // Handle the "driver" with DataImportTemplates specific info
        String dataSourceConfig = DataSourceFactory.getDataSourceConfigValue(nwCtx, "DataImportTemplates",
                templateDoc.getString("DataImportName"), templateDoc.getString("DataSourceConfig"));

        // The resolved value is written back before fromDoc so that the parsed template and the
        // attachment config both see it.
        templateDoc.put("DataSourceConfig", dataSourceConfig);

        template = DataImportTemplatesObject.fromDoc(templateDoc);

        // The cache is created only after the template is parsed, because it takes the parsed
        // template.
        dataItemCache = new DataImportDataItemCache(getNwCtx(), template);

        // Attachment storage reuses the template's data source settings but is pinned to the
        // DataImportTemplates table and grouped by the template's nwId.
        templateAttachmentConfig = DataSourceConfig.fromDoc(templateDoc);
        templateAttachmentConfig.setTable("DataImportTemplates");
        templateAttachmentConfig.setGroupId(template.getNwId());

        return this;
    }

    /**
     * Validate that the configuration provided is valid and all the necessary
     * information is present.
     *
     * @throws NwException
     */
    public void validate() throws NwException {

        // Order matters here: configureTransactionScope must run before runGeneralValidations,
        // because the attachment check reads the flags it sets.
        configureMappings();
        configureCurrencyConfig();
        configureWorkflow();
        configureTransactionScope();
        configureLogicBlocks();

        runGeneralValidations();
    }

    /**
     * Validate each mapping and its dependencies.
     *
     * @throws NwException
     */
    public void configureMappings() throws NwException {

        for (final DataImportMappingsObject mapping : getAllMappings()) {

            // The cache validates the mapping and then returns the data item stored under it,
            // which is attached to the mapping in place.
            mapping.setDataItem(dataItemCache.validate(mapping).get(mapping));

            // Based on the mapping and data item determine the
            // special type.
            if (mapping.getSpecialType() == null
                    || mapping.getSpecialType() == DataImportSpecialMappingType.EMPTY) {

                // A special type is derived from the data item only when none was given or it is
                // EMPTY, so a type set explicitly in the template is kept.
                mapping.setSpecialType(DataImportSpecialMappingType.get(mapping.getDataItem()));
            }
        }
    }

    /**
     * Set transaction scope.
     *
     */
    private void configureTransactionScope() {

        // Only the two all-or-nothing scopes set flags; any other scope leaves both false, so rows
        // may fail individually.
        switch (template.getRollBackScope()) {

            case ALL_OR_NOTHING:
                allOrNothing = true;
                allOrNothingByFile = true;
                break;

            case ALL_OR_NOTHING_BY_FILE:
                allOrNothingByFile = true;
                break;
            
            default:
                break;
        }
    }

    /**
     * Run checks for the overall "shape" of the data.
     *
     * @throws NwException
     */
    private void runGeneralValidations() throws NwException {

        // Attachment mappings are refused whenever either all-or-nothing scope is active.
        if (CollectionUtils.isNotEmpty(getAttachmentMappings())) {

            if (rowsCannotFail()) {

                throw new NwSysDataImportsConfigException(
                        NwSysDataImportsConfigException.ErrorCode.INVALID_TRANSACTION_SCOPE_WITH_ATTACHMENTS);
            }
        }

        // Validate key values
        if (getMode().equals(DataImportMode.UPDATE)
                && StringUtils.isEmpty(getUpdateMatchKey()) && getUpdateMatchKeys().isEmpty()) {

            throw new NwSysDataImportsException(
                    NwSysDataImportsException.ErrorCode.REQUIRED_FIELD_NOT_PRESENT,
                    "DataImportMatchField");
        }

        // A TXT import needs at least one basic mapping whose header type is TEXT_LINE.
        if (getFileType() == DataImportFileType.TXT
                && getBasicMappings().stream().noneMatch((e) -> (e.getHeaderType() == DataImportHeaderType.TEXT_LINE))) {

            throw new NwSysDataImportsConfigException(
                    NwSysDataImportsConfigException.ErrorCode.TEXT_FILE_TYPE_WITH_NO_MAPPING);
        }

        // The template passes if a header row is read with unmapped headers not ignored, or if any
        // basic mapping exists. For example, a template with first-row-data set and no basic
        // mappings reaches the throw below.
        if ((!ignoreUnmappedHeaders() && firstRowIsHeader()) || !CollectionUtils.isEmpty(getBasicMappings())) {
            return;
        }

        throw new NwSysDataImportsException(
                NwSysDataImportsException.ErrorCode.INVALID_CONFIG_MUST_HAVE_MAPPINGS);
    }

    private void configureLogicBlocks() throws NwException {

        // Logic blocks are taken from the parsed template, so this needs setDetails to have run
        // first.
        logicBlockProcessor = new LogicBlockProcessor(nwCtx, template.getLogicBlocks());
    }

    private void configureCurrencyConfig() throws NwException {

        currencyConfig = new DataImportCurrencyConfig(nwCtx);
    }

    private void configureWorkflow() throws NwException {

        // With workflow disabled the method returns early and workflowInstance remains null.
        if (!useWorkflow()) {
            return;
        }

        String name = template.getWorkflowName();

        Document workflowDetail = DataImportDbUtils.getWorkflowInstance(nwCtx, name);

        // Combines the template's target state and state type, the looked-up workflow's state
        // lookup and the destination table into one instance document.
        workflowInstance = new Document().
                append("WorkflowCurrentState", templateDoc.getString("DataImportWorkflowToState")).
                append("WorkflowCurrentStateType", templateDoc.getString("DataImportWorkflowStateType")).
                append("WorkflowName", name).
                append("WorkflowStateLookup", workflowDetail.getString("WorkflowStateLookup")).
                append("WorkflowTable", getDestinationTable());
    }

    /**
     * @param importRun the importRun to set
     */
    public void setImportRun(DataImportRun importRun) {

        this.importRun = importRun;
    }

    /**
     * Entries are appended with no duplicate check.
     */
    public void addFinalMapping(MasterMapping finalMapping) {

        finalMappings.add(finalMapping);
    }

    public Document getTemplateDoc() {

        return templateDoc;
    }

    public DataSourceConfig getTemplateAttachmentConfig() {

        return templateAttachmentConfig;
    }

    public DataImportMode getMode() {

        return template.getImportMode();
    }

    public DataImportFileType getFileType() {

        return template.getFileType();
    }

    public String getUpdateMatchKey() {

        return template.getUpdateMatchField();
    }

    public List<DataImportMatchKeyObject> getUpdateMatchKeys() {

        return template.getUpdateMatchKeys();
    }

    public String getTemplateId() {

        return template.getNwId();
    }

    public String getTemplateName() {

        return template.getImportName();
    }

    // Mapping Objects
    public List<DataImportMappingsObject> getBasicMappings() {

        return template.getMappings();
    }

    public List<DataImportAttachmentMappingsObject> getAttachmentMappings() {

        return template.getAttachmentMappings();
    }

    public List<DataImportMappingsObject> getImageMappings() {

        return template.getPictureMappings();
    }

    public List<DataImportMappingsObject> getAllMappings() {

        // A new list is built on each call, in the order basic, attachment, image. It holds the
        // template's own mapping objects, so configureMappings changes the template's mappings
        // through it.
        List<DataImportMappingsObject> mappings = new ArrayList<>();
        mappings.addAll(getBasicMappings());
        mappings.addAll(getAttachmentMappings());
        mappings.addAll(getImageMappings());

        return mappings;
    }

    public String getDestinationTable() {

        return template.getDestinationTable();
    }

    /**
     * Retrieves a data item by name
     *
     * @param dataItemName The name of the data item. It MUST be in the format
     * [DataItemTable].[DataItemField], ie Job.Position
     * @return
     */
    public DataDictBuilder getDataItem(String dataItemName) {

        return dataItemCache.get(dataItemName);
    }

    /**
     * Retrieves a data item from a mapping. Assumes that the data item table
     * and field are populated
     *
     * @param mapping
     * @return
     * @throws NwException
     */
    public DataDictBuilder validateAndGetDataItem(DataImportMappingsObject mapping) throws NwException {

        return dataItemCache.validate(mapping).get(mapping);
    }

    /**
     * Checks a field name against the full list of fields. Specifically, if the
     * field is a system field name like SystemRecordId
     *
     * @param dataItemName The data item name in the form [table].[field].
     * @return true if known system field, false otherwise
     */
    public boolean isSystemInfoField(String dataItemName) {

        return dataItemCache.isSystemField(dataItemName);
    }

    public String getFileFilter() {

        return template.getUserDefinedFileFilter();
    }

    public List<MasterMapping> getFinalMappings() {

        return finalMappings;
    }

    public DataImportCurrencyConfig getCurrencyConfig() {

        return currencyConfig;
    }

    /**
     * True when either all-or-nothing flag is set, and someRowsCanFail is its exact negation.
     */
    public boolean rowsCannotFail() {

        return allOrNothing || allOrNothingByFile;
    }

    public boolean isAllOrNothingByFile() {

        return allOrNothingByFile;
    }

    public boolean isAllOrNothing() {

        return allOrNothing;
    }

    public boolean someRowsCanFail() {

        return !rowsCannotFail();
    }

    public DataImportTransactionScopeHD getTransactionScopeHD() {

        return template.getRollBackScopeHD();
    }

    boolean useOffset() {

        return template.isUseOffset();
    }

    int getOffSet() {

        return template.getOffset();
    }

    public boolean useWorkflow() {

        return template.isUseWorkflow();
    }

    public Document getWorkflowInstance() {

        return workflowInstance;
    }

    boolean isDraftMode() {

        return template.isDraftMode();
    }

    /**
     * Test mode means the template's do-not-archive setting.
     */
    public boolean isTestMode() {

        return template.isDoNotArchive();
    }

    public boolean allowBulkUpdates() {

        return template.isAllowBulkUpdates();
    }

    public boolean firstRowIsHeader() {

        // Inverts the template's first-row-is-data setting.
        return !template.isFirstRowData();
    }

    public String getSourceSystem() {

        return template.getSourceSystem();
    }

    public boolean ignoreUnmappedHeaders() {

        return template.isIgnoreUnmappedCols();
    }

    public boolean doNotAttemptImplicitMappings() {

        // Inverts the template's attemptImplicit setting.
        return !template.attemptImplicit();
    }

    public boolean isHeaderDetail() {

        return template.isHeaderTable();
    }

    public String getHeaderTable() {

        return template.getHeaderTable();
    }

    public DataImportRun getImportRun() {

        return importRun;
    }

    public long getRunNumber() {

        return importRun.getRunNumber();
    }

    public String getRowTag() {

        return template.getRowTag();
    }

    public DataSourceTypes getDataSourceType() {

        return template.getDataSourceType();
    }

    public LogicBlockProcessor getLogicBlockProcessor() {

        return logicBlockProcessor;
    }

    public List<DataImportFileArchivingObject> getFileArchiveRules() {

        return template.getFileArchiveRules();
    }

    public boolean isHistoricalImport() {

        return template.isHistoricalImport();
    }

    public NwContext getNwCtx() {

        return nwCtx;
    }

    public Locale getLocale() {

        return nwCtx.getLocale();
    }

    public void performRollback(String message) throws NwException {

        nwCtx.rollback(message);
    }

    @Override
    public String toString() {

        // Falls back to Object's default form until a template document has been loaded.
        return templateDoc == null ? super.toString() : templateDoc.toString();
    }
}
