/*
 * Holds the shared string constants of the data import code: storage names, template setting keys,
 * and, in nested holder classes, row keys and the fixed value sets for header types, mapping types
 * and subtypes, transaction scopes and file types. Code compares and stores the string values, not
 * the identifiers, and several values differ from their identifier's wording. None of the classes
 * can be instantiated; only the outer class throws when its private constructor is reached.
 */
package net.sysaza.dataimport.utils;

public class DataImportConstants {

  /**
   * Storage names for templates, runs and the attachment cross reference.
   */
  public static final String DATA_IMPORT_DEF_TABLE = "DataImportTemplates";
  public static final String DATA_IMPORT_RUNS_TABLE = "DataImportRuns";
  public static final String ATTACH_CROSS_REF_TABLE = "AttachmentsCrossReference";

  public static final String DATA_IMPORT_NAME = "DataImportName";
  public static final String DESTINATION_SCHEMA = "DataImportDestination";

  public static final String FAMILY = "SystemGroup";

  /**
   * Keys for the import mode and file type settings; the allowed file type values are in
   * FileTypes.
   */
  public static final String DATA_IMPORT_MODE = "DataImportMode";
  public static final String DATA_IMPORT_FILE_TYPE = "DataImportFileType";

  public static final String MAPPINGS_SUBTABLE = "DataImportMappings";
  public static final String USE_FIRST_ROW_AS_DATA = "DataImportUseFirstRowAsData";
  public static final String ATTEMPT_IMPLICIT_MAPPINGS = "DataImportAttemptImplicit";
  /**
   * The value reads "FieldsWithoutMappings", not "UnmappedCols".
   */
  public static final String IGNORE_UNMAPPED_COLS = "DataImportIgnoreFieldsWithoutMappings";
  public static final String ROW_TAG = "DataImportRowTag";
  public static final String USE_WORKFLOW = "DataImportWorkflowUse";
  public static final String WORKFLOW_NAME = "DataImportWorkflowName";
  public static final String WORKFLOW_STATE_LIST = "DataImportWorkflowStateLookup";
  public static final String WORKFLOW_STATE = "DataImportWorkflowToState";
  public static final String WORKFLOW_TYPE = "DataImportWorkflowStateType";

  /**
   * The header-detail keys pair with ROLLBACK_SCOPE, whose values are listed in TransactionScopes.
   */
  public static final String IS_HEADER_DETAIL = "DataImportUseHdPattern";
  public static final String DATA_IMPORTS_HEADER_TABLE = "DataImportHeaderTable";
  public static final String HD_ROLLBACK_SCOPE = "DataImportHdRollbackScope";
  public static final String ROLLBACK_SCOPE = "DataImportRollbackScope";

  public static final String USE_OFFSET = "DataImportUseOffset";
  public static final String OFFSET = "DataImportOffset";

  public static final String DRAFT_MODE = "DataImportDraftMode";

  public static final String ALLOW_BULK_UPDATES = "DataImportAllowBulkUpdates";
  /**
   * The value "DataImportMatchField" differs from UPDATE_MATCH_KEYS_SUBTABLE's value only by the
   * final "s", so the two are easy to swap by mistake.
   */
  public static final String UPDATE_MATCH_KEY = "DataImportMatchField";
  public static final String UPDATE_MATCH_KEYS_SUBTABLE = "DataImportMatchFields";

  public static final String LOGIC_BLOCKS_SUBTABLE = "DataImportLogicBlocks";

  public static final String DATA_SOURCE_TYPE = "DataSourceType";
  public static final String DATA_SOURCE_CONFIG = "DataSourceConfig";

  public static final String SOURCE_SYSTEM = "DataImportSourceSystem";
  public static final String USER_DEFINED_FILES = "DataImportUserDefinedFiles";

  /**
   * The value is "DataImportIsTest", unrelated in wording to the constant's name.
   */
  public static final String DO_NOT_ARCHIVE = "DataImportIsTest";
  public static final String FILE_ARCHIVING_SUBTABLE = "DataImportsFileArchiving";

  public static final String PICTURE_MAPPINGS_SUBTABLE = "DataImportPictureMappings";
  public static final String ATTACHMENT_MAPPINGS_SUBTABLE = "DataImportAttachmentMappings";

  public static final String IS_ATTACHMENT = "IsAttachment";
  public static final String IS_HISTORICAL_IMPORT_KEY = "IsHistoricalImport";

  /**
   * A setting key, distinct from RUN_NUMBER_SYSTEM and ROW_NUMBER_SYSTEM below, which use the
   * "nwImport" prefix instead of "DataImport".
   */
  public static final String RUN_NUMBER_OPT_IN = "DataImportRunNumber";

  public static final String RUN_NUMBER_SYSTEM = "nwImportRunNumber";

  public static final String ROW_NUMBER_SYSTEM = "nwImportRowNumber";

  /**
   * Keys read from each row of the MAPPINGS_SUBTABLE subtable.
   */
  public static class Mappings {
    public static final String IS_WORKFIELD = "DataImportMappingsIsWork";
    public static final String MAPPING_TYPE = "DataImportMappingType";
    public static final String SOURCE_FIELD = "DataImportMappingColumnSpecifier";
    public static final String DESTINATION_FIELD = "DataImportMappingTableSchemaField";
    public static final String SPECIAL_TYPE = "DataImportMappingSpecialType";
    public static final String SPECIAL_SUBTYPE = "DataImportMappingSpecialSubType";
    public static final String MAPPING_OPTIONS = "DataImportMappingOptions";
    public static final String NULL_PROFILE = "DataImportMappingsNullProfile";
    public static final String HAS_CROSS_REF = "DataImportMappingsIsCrossRef";
    public static final String MAPPING_FOLDER = "DataImportMappingFolder";
    public static final String ALLOW_MISSING_FILES = "DataImportMappingAllowMissing";

    /**
     * An empty private constructor blocks instances without throwing, unlike the outer class's
     * constructor.
     */
    private Mappings() {}
  }

  /**
   * Keys for each row of LOGIC_BLOCKS_SUBTABLE.
   */
  public static class LogicBlocks {

    public static final String LOGIC_BLOCK_TYPE = "DataImportLogicBlockProcessType";
    public static final String LOGIC_BLOCK = "DataImportLogicBlock";
    public static final String LOGIC_BLOCK_ACTIVE = "DataImportLogicBlockActive";
    public static final String LOGIC_BLOCK_CONDITION = "DataImportLogicBlockCondition";
    public static final String LOGIC_BLOCK_CONDITION_FIELD = "DataImportLogicBlockConditionField";

    private LogicBlocks() {}
  }

  /**
   * Keys for FILE_ARCHIVING_SUBTABLE rows. FILE_STATUS here has the value "DataImportFileStatus",
   * while MappingTypes.FILE_STATUS is "File Status".
   */
  public static class FileArchiving {
    public final static String FILE_STATUS = "DataImportFileStatus";
    public final static String NAME = "DataImportFileArchiveName";
    public final static String FOLDER = "DataImportFileArchiveFolder";
    public final static String TIME_STAMP = "DataImportFileArchiveTimeStamp";
    public final static String PREVIEW_NAME = "DataImportFileArchiveNamePreview";

    private FileArchiving() {}
  }

  /**
   * Display values with spaces, such as "Header Name" and "Text Line", so matching must use the
   * exact spacing.
   */
  public static class HeaderTypes {

    public static final String HEADER = "Header Name";
    public static final String COLUMN = "Column";
    public static final String CONSTANT = "Constant";
    public static final String DEPENDENT = "Dependent";
    public static final String TEXT_LINE = "Text Line";

    private HeaderTypes() {}
  }

  /**
   * The values are labels, several with spaces; BOOLEAN is stored as "True False".
   */
  public static class MappingTypes {

    public static final String NAME = "Name";
    public static final String CURRENCY = "Currency";
    public static final String ADDRESS = "Address";
    public static final String MULTI_SELECT = "Multi-Select List Lookup";
    public static final String TABLE_LOOKUP = "Table Lookup";
    public static final String SUPPORTING_LOOKUP = "Supporting Lookup";
    public static final String DATE = "Date";
    public static final String TIME = "Time";
    public static final String DATETIME = "DateTime";
    public static final String DURATION = "Duration";
    public static final String RUN_NUMBER = "Run Number";
    public static final String ROW_NUMBER = "Row Number";
    public static final String RUN_STATUS = "Run Status";
    public static final String FILE_STATUS = "File Status";
    public static final String FILE_NAME = "File Name";
    public static final String NUMBER = "Number";
    public static final String BOOLEAN = "True False";
    public static final String TEXT = "Text";
    public static final String ATTACHMENT = "Attachment";
    public static final String PICTURE = "Picture";

    private MappingTypes() {}
  }

  /**
   * Subtype values: table lookup variants first, then currency variants.
   */
  public static class MappingSubTypes {

    public static final String TABLE_LOOKUP_BY_VALUE = "TableLookup_by_Value";
    public static final String TABLE_LOOKUP_BY_NW_ID = "TableLookup_by_nwId";
    public static final String TABLE_LOOKUP_BY_EXTERNAL_ID = "TableLookup_by_nwExternalId";
    /**
     * The value spells "MultValue", without the "i".
     */
    public static final String TABLE_LOOKUP_BY_MULTI_VALUE = "TableLookup_by_MultValue";
    /**
     * Unlike the other lookup subtypes, this value has no "TableLookup_by_" prefix.
     */
    public static final String TABLE_LOOKUP_BY_CUSTOM_FIELD = "CUSTOM";

    public static final String CURRENCY_VALUE = "CurrencyValue";
    public static final String CURRENCY_VALUE_DECIMALS = "CurrencyValue_WithDecimals";
    public static final String CURRENCY_DECIMALS = "CurrencyDecimals";
    public static final String CURRENCY_CODE = "CurrencyCode";

    private MappingSubTypes() {}
  }

  /**
   * Values are the same as the identifiers.
   */
  public static class TransactionScopes {
    public static final String ALL_DETAILS_MUST_SUCCEED = "ALL_DETAILS_MUST_SUCCEED";
    public static final String ALL_OR_NOTHING = "ALL_OR_NOTHING";
    public static final String ALL_OR_NOTHING_BY_FILE = "ALL_OR_NOTHING_BY_FILE";
    public static final String ALL_EXCEPT_ERRORS = "ALL_EXCEPT_ERRORS";

    /**
     * Set apart from the four scopes above.
     */
    public static final String SOME_DETAILS_CAN_FAIL = "SOME_DETAILS_CAN_FAIL";

    private TransactionScopes() {}
  }

  /**
   * File type codes; BY_EXT is listed next to the concrete types CSV, XML and TXT, along with
   * INVALID.
   */
  public static class FileTypes {

    public final static String BY_EXT = "BY_EXT";
    public final static String CSV = "CSV";
    public final static String XML = "XML";
    public final static String TXT = "TXT";
    public static final String INVALID = "INVALID";

    private FileTypes() {}
  }

  private DataImportConstants() {
    throw new AssertionError("Constants Class");
  }

}
