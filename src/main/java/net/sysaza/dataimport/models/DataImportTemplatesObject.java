package net.sysaza.dataimport.models;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.enums.DataImportMode;
import net.sysaza.dataimport.enums.DataImportTransactionScope;
import net.sysaza.dataimport.enums.DataImportTransactionScopeHD;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

@NwDataEnabled
public class DataImportTemplatesObject extends NwGenericObject {
    /**
     * The annotation key, not the Java field name, is the label declared for each value, so a
     * field can be renamed without touching its key, while editing a key string changes which
     * stored entry it pairs with.
     */
    @NwDataField( key = "DataImportName")
    private String importName;
    @NwDataField( key = "DataImportDestination")
    private String destinationTable;
    /**
     * The family is keyed as "SystemGroup", outside the "DataImport" prefix most other keys share.
     */
    @NwDataField( key = "SystemGroup")
    private String templateFamily;
    
    public String        getImportName() { return importName; }
    public String     getDestinationTable() { return destinationTable; }
    public String       getTemplateFamily() { return templateFamily; }
    
    public void       setImportName(String importName) { this.importName = importName; }
    public void    setDestinationTable(String destinationTable) { this.destinationTable = destinationTable; }
    public void      setTemplateFamily(String templateFamily) { this.templateFamily = templateFamily; }
    
    
    /**
     * A new instance starts with whatever DataImportMode.get returns for "DEFAULT". The same
     * pattern seeds the file type, both rollback scopes and the data source type.
     */
    @NwDataField( key = "DataImportMode")
    private DataImportMode importMode = DataImportMode.get("DEFAULT");
    
    public DataImportMode getImportMode() { return importMode; }
    public void setImportMode(DataImportMode importMode) { this.importMode = importMode; }
    
    
    @NwDataField( key = "DataImportFileType")
    private DataImportFileType fileType = DataImportFileType.getByValue("DEFAULT");
    
    public DataImportFileType getFileType() { return fileType; }
    public void setFileType(DataImportFileType fileType) { this.fileType = fileType; }
    
    
    @NwDataField(key = "DataImportUseFirstRowAsData")
    private boolean firstRowAsData = false;
    
    /**
     * The getter is named isFirstRowData, not after the field or the setter, so callers must use
     * this exact name.
     */
    public boolean isFirstRowData() { return firstRowAsData; }
    public void setFirstRowAsData(boolean firstRowAsData) { this.firstRowAsData = firstRowAsData; }
    
    
    @NwDataField( key = "DataImportAttemptImplicit")
    private boolean attemptImplicit = false;
    
    /**
     * This accessor has no is or get prefix and simply returns the flag of the same name.
     */
    public boolean attemptImplicit() { return attemptImplicit; }
    public void setAttemptImplicit(boolean attemptImplicit) { this.attemptImplicit = attemptImplicit; }
    
    
    /**
     * Defaults to true, unlike the other boolean settings in this class, which start false.
     */
    @NwDataField( key = "DataImportIgnoreFieldsWithoutMappings")
    private boolean ignoreUnmappedCols = true;
    /**
     * The row tag has no default and is null until set.
     */
    @NwDataField( key = "DataImportRowTag")
    private String rowTag;
    
    public boolean isIgnoreUnmappedCols() { return ignoreUnmappedCols; }
    public void setIgnoreUnmappedCols(boolean ignoreUnmappedCols) { this.ignoreUnmappedCols = ignoreUnmappedCols; }
    public String getRowTag() { return rowTag; }
    public void setRowTag(String rowTag) { this.rowTag = rowTag; }
    
    
    /**
     * Workflow use is off by default, and the four workflow strings below stay null until set.
     */
    @NwDataField( key = "DataImportWorkflowUse")
    private boolean useWorkflow = false;
    @NwDataField ( key = "DataImportWorkflowName")
    private String workflowName;
    @NwDataField( key = "DataImportWorkflowStateLookup")
    private String workflowStateList;
    @NwDataField( key = "DataImportWorkflowToState")
    private String workflowState;
    @NwDataField( key = "DataImportWorkflowStateType")
    private String workflowStateType;
    
    public boolean   isUseWorkflow() { return useWorkflow; }
    public String     getWorkflowName() { return workflowName; }
    public String     getWorkflowStateList() { return workflowStateList; }
    public String     getWorkflowState() { return workflowState; }
    public String     getWorkflowStateType() { return workflowStateType; }
    
    public void       setUseWorkflow(boolean useWorkflow) { this.useWorkflow = useWorkflow; }
    public void       setWorkflowName(String workflowName) { this.workflowName = workflowName; }
    public void       setWorkflowStateList(String workflowStateList) { this.workflowStateList = workflowStateList; }
    public void       setWorkflowState(String workflowState) { this.workflowState = workflowState; }
    public void       setWorkflowStateType(String workflowStateType) { this.workflowStateType = workflowStateType; }
    
    
    /**
     * The flag and the header table name share the setter name setHeaderTable, overloaded by
     * parameter type. setHeaderTable(true) sets the flag. setHeaderTable(null) resolves to the
     * String overload, because a primitive boolean cannot accept null.
     */
    @NwDataField(key = "DataImportUseHdPattern")
    private boolean isHeaderTable = false;
    
    @NwDataField (key = "DataImportHeaderTable")
    private String headerTable;
    
    public boolean isHeaderTable() { return isHeaderTable; }
    public void setHeaderTable(boolean headerTable) { isHeaderTable = headerTable; }
    public String getHeaderTable() { return headerTable; }
    public void setHeaderTable(String headerTable) { this.headerTable = headerTable; }
    
    /**
     * This header/detail rollback scope is kept separately from the general rollback scope below
     * and has its own enum type and key.
     */
    @NwDataField(key = "DataImportHdRollbackScope")
    private DataImportTransactionScopeHD rollBackScopeHD = DataImportTransactionScopeHD.get("DEFAULT");
    
    public DataImportTransactionScopeHD getRollBackScopeHD() { return rollBackScopeHD; }
    public void setRollBackScopeHD(DataImportTransactionScopeHD rollBackScopeHD) { this.rollBackScopeHD = rollBackScopeHD; }
    
    
    @NwDataField( key = "DataImportRollbackScope")
    private DataImportTransactionScope rollBackScope = DataImportTransactionScope.get("DEFAULT");
    
    public DataImportTransactionScope getRollBackScope() { return rollBackScope; }
    /**
     * The setter for rollBackScope is named setTransactionScope, while its getter is
     * getRollBackScope.
     */
    public void setTransactionScope(DataImportTransactionScope rollBackScope) { this.rollBackScope = rollBackScope; }
    
    
    /**
     * Whether an offset applies is a separate flag from the offset value itself.
     */
    @NwDataField( key = "DataImportUseOffset")
    private boolean useOffset = false;
    
    public boolean isUseOffset() { return useOffset;  }
    public void setUseOffset(boolean useOffset) { this.useOffset = useOffset; }

    
    /**
     * The offset starts at 0, and getOffset returns the stored value whatever isUseOffset says, so
     * callers must check the flag themselves.
     */
    @NwDataField( key = "DataImportOffset")
    private int offset = 0;
    
    public int    getOffset() { return offset; }
    public void   setOffset(int offset) { this.offset = offset; }
        
    
    @NwDataField( key = "DataImportDraftMode")
    private boolean draftMode = false;
    
    public boolean isDraftMode() { return draftMode; }
    public void setDraftMode(boolean draftMode) { this.draftMode = draftMode; }
    
    
    /**
     * Bulk updates are off by default. A single match field string is held here alongside the list
     * of match keys further down.
     */
    @NwDataField( key = "DataImportAllowBulkUpdates")
    private boolean allowBulkUpdates = false;
    
    @NwDataField ( key = "DataImportMatchField")
    private String updateMatchField;
    
    public boolean isAllowBulkUpdates() { return allowBulkUpdates; }
    public void setAllowBulkUpdates(boolean allowBulkUpdates) { this.allowBulkUpdates = allowBulkUpdates; }
    public String getUpdateMatchField() { return updateMatchField; }
    public void setUpdateMatchField(String updateMatchField) { this.updateMatchField = updateMatchField; }
    
    
    /**
     * The data source type starts from the "DEFAULT" lookup, while its config, source system and
     * file filter strings stay null until set.
     */
    @NwDataField( key = "DataSourceType")
    private DataSourceTypes dataSourceType = DataSourceTypes.get("DEFAULT");
    
    @NwDataField( key = "DataSourceConfig")
    private String dataSourceConfig;
    
    @NwDataField( key = "DataImportSourceSystem")
    private String sourceSystem;
    
    @NwDataField( key = "DataImportUserDefinedFiles")
    private String userDefinedFileFilter;
    
    public DataSourceTypes getDataSourceType() { return dataSourceType; }
    public void     setDataSourceType(DataSourceTypes dataSourceType) { this.dataSourceType = dataSourceType; }
    public String    getDataSourceConfig() { return dataSourceConfig; }
    public void     setDataSourceConfig(String dataSourceConfig) { this.dataSourceConfig = dataSourceConfig; }
    public String getSourceSystem() { return sourceSystem; }
    public void   setSourceSystem(String sourceSystem) { this.sourceSystem = sourceSystem; }
    public String   getUserDefinedFileFilter() { return userDefinedFileFilter; }
    public void     setUserDefinedFileFilter(String userDefinedFileFilter) { this.userDefinedFileFilter = userDefinedFileFilter; }
    
    
    /**
     * The flag read by isDoNotArchive is stored under the key "DataImportIsTest".
     */
    @NwDataField( key = "DataImportIsTest")
    private boolean doNotArchive = false;
    
    /**
     * Unlike the other booleans, this field declares its data type explicitly as TRUEFALSE. The
     * class offers no setter for it, and it has no initializer, so it starts false.
     */
    @NwDataField (key = "IsHistoricalImport", type = NwDataFieldType.TRUEFALSE)
    private boolean isHistoricalImport;
    
    public boolean isDoNotArchive() { return doNotArchive; }
    public void  setDoNotArchive(boolean doNotArchive) { this.doNotArchive = doNotArchive; }
    public boolean isHistoricalImport() { return isHistoricalImport; }
    
    
    // lists
    
    @NwDataField( key = "DataImportMappings")
    private transient List<DataImportMappingsObject> mappings = new ArrayList<>();
    /**
     * Each list getter returns the live list, not a copy, so changes through the returned list or
     * through addMapping alter the template itself. These list fields are marked transient, which
     * keeps them out of standard Java serialization, although they still carry NwDataField keys.
     * Calling setMappings(null) replaces the list reference, and a later addMapping would then
     * throw a NullPointerException.
     */
    public List<DataImportMappingsObject> getMappings() { return mappings; }
    public void          setMappings(List<DataImportMappingsObject> mappings) { this.mappings = mappings; }
    public void          addMapping(DataImportMappingsObject mappingsObject) { mappings.add(mappingsObject); }
    
    
    @NwDataField (key = "DataImportAttachmentMappings")
    private transient List<DataImportAttachmentMappingsObject> attachmentMappings = new ArrayList<>();
    /**
     * Attachment mappings use their own DataImportAttachmentMappingsObject type, unlike the
     * picture mappings below.
     */
    public List<DataImportAttachmentMappingsObject> getAttachmentMappings() { return attachmentMappings; }
    public void    setAttachmentMappings(List<DataImportAttachmentMappingsObject> attachmentMappings) { this.attachmentMappings = attachmentMappings; }
    public void    addAttachmentMapping(DataImportAttachmentMappingsObject attachmentMappingsObject) { attachmentMappings.add(attachmentMappingsObject); }
    
    
    @NwDataField (key = "DataImportPictureMappings")
    private transient List<DataImportMappingsObject> pictureMappings = new ArrayList<>();
    /**
     * Picture mappings reuse DataImportMappingsObject, the same element type as the column
     * mappings, but are kept in a separate list under a separate key.
     */
    public List<DataImportMappingsObject> getPictureMappings() { return pictureMappings; }
    public void    setPictureMappings(List<DataImportMappingsObject> pictureMappings) { this.pictureMappings = pictureMappings; }
    public void    addPictureMapping(DataImportMappingsObject pictureMapping) { pictureMappings.add(pictureMapping); }
    
    
    @NwDataField( key = "DataImportLogicBlocks")
    private transient List<DataImportLogicBlockObject> logicBlocks = new ArrayList<>();
    /**
     * Logic blocks are appended in call order, so the list keeps the order in which addLogicBlock
     * was called.
     */
    public List<DataImportLogicBlockObject> getLogicBlocks() { return logicBlocks;  }
    public void   setLogicBlocks(List<DataImportLogicBlockObject> logicBlocks) { this.logicBlocks = logicBlocks; }
    public void   addLogicBlock(DataImportLogicBlockObject logicBlockObject) { logicBlocks.add(logicBlockObject); }
    
    
    @NwDataField (key = "DataImportMatchFields")
    private transient List<DataImportMatchKeyObject> updateMatchKeys = new ArrayList<>();
    /**
     * These match keys sit next to the single updateMatchField string. Both are held, and nothing
     * in this class keeps them consistent with each other.
     */
    public List<DataImportMatchKeyObject> getUpdateMatchKeys() { return updateMatchKeys; }
    public void   setUpdateMatchKeys(List<DataImportMatchKeyObject> updateMatchKeys) { this.updateMatchKeys = updateMatchKeys; }
    public void   addUpdateMatchKey(DataImportMatchKeyObject updateMatchKey) { updateMatchKeys.add(updateMatchKey); }
    
    
    @NwDataField( key = "DataImportsFileArchiving")
    private transient List<DataImportFileArchivingObject> fileArchiveRules = new ArrayList<>();
    /**
     * The archive rules list follows the same live-reference and replace-on-set behaviour as the
     * other lists.
     */
    public List<DataImportFileArchivingObject> getFileArchiveRules() { return fileArchiveRules; }
    public void   setFileArchiveRules(List<DataImportFileArchivingObject> fileArchiveRules) { this.fileArchiveRules = fileArchiveRules; }
    public void   addFileArchivingRule(DataImportFileArchivingObject archiveObject) { fileArchiveRules.add(archiveObject); }
    
    //mongo
    
    public static DataImportTemplatesObject fromDoc(Document doc) throws NwException {
        // Builds a template by passing this class and the document to NwDataUtils, and any
        // NwException raised during conversion propagates to the caller.
        return NwDataUtils.documentToObject(DataImportTemplatesObject.class, doc);
    }

    public Document toDoc() throws NwException {
        // Converts this instance, including its current list contents, through NwDataUtils, and
        // conversion failures surface as NwException.
        return NwDataUtils.objectToDocument(this);
    }
    
}
