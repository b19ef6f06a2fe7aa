package net.sysaza.dataexport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Holds the information that is common to most data export modes.
 *
 * <ul>
 * <li>one of these is constructed at the start of the data export, its setup as configured
 * by the user</li>
 * <li>it also holds information used throughout the data export, such as the oldest
 * relevant date and the errorThrown</li>
 * </ul>
 */
public class DataExportObject extends NwGenericObject {

  /**
   * This is computed once per object, so every file name of one run shares it. The result has no
   * colons: the date, then hour, minute and second joined by dashes.
   */
  private final String timeStamp = String.format("%1$TF_%1$TH-%1$TM-%1$TS",
      new Timestamp((new Date()).getTime()));

  /**
   * All list fields start empty rather than null. The getters return these same lists, so a
   * caller's changes alter this object.
   */
  @NwDataField(key = "ExportFilter", type = NwDataFieldType.SUBTABLE)
  private List<DataExportFilterObject> exportFilterObjects = new ArrayList<>();

  @NwDataField(key = "ExportColumnMap", type = NwDataFieldType.SUBTABLE)
  private List<DataExportColumnObject> exportColumnObjects = new ArrayList<>();

  @NwDataField(key = "ExportAttachmentMapping", type = NwDataFieldType.SUBTABLE)
  private List<DataExportColumnObject> exportAttachmentObjects = new ArrayList<>();

  @NwDataField(key = "ExportImageMappings", type = NwDataFieldType.SUBTABLE)
  private List<DataExportColumnObject> exportImageObjects = new ArrayList<>();

  @NwDataField(key = "ExportSort", type = NwDataFieldType.SUBTABLE)
  private List<DataExportSortObject> exportSortObjects = new ArrayList<>();

  @NwDataField(key = "ExportWorkflow", type = NwDataFieldType.SUBTABLE)
  private List<DataExportWFObject> exportWFObjects = new ArrayList<>();

  @NwDataField(key = "ExportByField", type = NwDataFieldType.SUBTABLE)
  private List<ExportByFieldObject> exportByFieldObjects = new ArrayList<>();

  @NwDataField(key = "ExportBlockMap", type = NwDataFieldType.SUBTABLE)
  private List<ExportBlockMapObject> exportBlockMap = new ArrayList<>();

  @NwDataField(key = "ExportLogicBlockText", type = NwDataFieldType.SUBTABLE)
  private List<ExportLogicBlockTextObject> exportLogicBlockTextObjects = new ArrayList<>();

  /**
   * In since-last mode this holds the last run date first. The last modified date of each
   * processed primary record then overwrites it.
   */
  @NwDataField(key = "ExportOldest")
  private String oldest;

  @NwDataField(key = "ExportName")
  private String exportName;

  @NwDataField(key = "ExportFormat")
  private String exportFormat;

  @NwDataField(key = "TableSchema")
  private String tableSchema = null;

  @NwDataField(key = "ExportOutput")
  private String exportOutput = null;

  /**
   * S3 is the data source when none is configured.
   */
  @NwDataField(key = "DataSourceType")
  private String dataSourceType = DataSourceTypes.S3.toString();

  @NwDataField(key = "DataSourceConfig")
  private String dataSourceConfig;

  @NwDataField(key = "ToSystem")
  private String toSystem;

  @NwDataField(key = "ExportEscape")
  private String exportEscape;

  @NwDataField(key = "AutomaticName")
  private String automaticName;

  @NwDataField(key = "DataExportNameOptions")
  private TimeStampNameOptions dataExportNameOptions;

  @NwDataField(key = "FinalTextOutput")
  private String finalTextOutput;

  /**
   * This is appended directly to the file name, so it includes the leading dot.
   */
  @NwDataField(key = "DataExportFileType")
  private String dataExportFileType = ".txt";

  @NwDataField(key = "ExportDefinedFileName")
  private String exportDefinedFileName = "";

  @NwDataField(key = "ExportDefinedDirectory")
  private String exportDefinedDirectory;

  @NwDataField(key = "DataExportTextQualifiers")
  private DataExportTextQualifierMode dataExportTextQualifiers = DataExportTextQualifierMode.DEFAULT;

  @NwDataField(key = "TextQualifierChar")
  private String textQualifierChar;

  @NwDataField(key = "ExportLanguage")
  private String exportLangauge;

  /**
   * 0 is the starting value of the text limit.
   */
  @NwDataField(key = "ExportTextLimit")
  private int exportTextLimit = 0;

  /**
   * This field holds the ExportMaxRows key. getExportMaxFileRows reads exportMaxRows, which holds
   * ExportMaxFileRows.
   */
  @NwDataField(key = "ExportMaxRows")
  private int exportRows = 10_000;

  @NwDataField(key = "ExportMaxFileRows")
  private int exportMaxRows = 100_000;

  @NwDataField(key = "MaxFileSize")
  private int maxFileSize;

  @NwDataField(key = "ExportSinceLast")
  private boolean exportSinceLast;

  @NwDataField(key = "ExportArea")
  private boolean exportArea;

  @NwDataField(key = "ExportTimeStampName")
  private boolean exportTimeStampName = true;

  @NwDataField(key = "ExportOverwriteFileName")
  private boolean exportOverwriteFileName;

  @NwDataField(key = "ExportToDirectory")
  private boolean exportToDirectory = false;

  @NwDataField(key = "SkipUploadOnNoRecords")
  private boolean skipUploadOnNoRecords = false;

  @NwDataField(key = "DataExportFileOutputStyle")
  private boolean dataExportFileOutputStyle = false;

  @NwDataField(key = "DataExportDraftMode")
  private boolean draftMode = false;

  @NwDataField(key = "SuppressHeaderRow")
  private boolean suppressHeaderRow = false;

  /**
   * This is not mapped from the record. It carries an error through the run, and null means none
   * is pending.
   */
  private NwException errorThrown = null;

  /**
   * Creates a new DataExportObject from the retrieved record.
   *
   * @param nwCtx the context under which this run operates under
   * @param record the retrieved document holding all the necessary information
   * @return the retrieved and initialized object
   * @throws NwException if it encounters an error retrieving the information to initialize the
   *     new object
   */
  static DataExportObject createDataExportObject(NwContext nwCtx, Document record)
      throws NwException {
    return NwDataUtils.documentToObject(DataExportObject.class, record,
        new Object[] {nwCtx});
  }


  // Getters

  List<DataExportFilterObject> getExportFilter() {
    return exportFilterObjects;
  }

  List<DataExportColumnObject> getExportColumn() {
    return exportColumnObjects;
  }

  List<DataExportColumnObject> getExportAttachment() {
    return exportAttachmentObjects;
  }

  List<DataExportColumnObject> getExportImage() {
    return exportImageObjects;
  }

  List<DataExportSortObject> getDataExportSort() {
    return exportSortObjects;
  }

  List<DataExportWFObject> getExportWFObjects() {
    return exportWFObjects;
  }

  List<ExportByFieldObject> getExportByField() {
    return exportByFieldObjects;
  }

  List<ExportBlockMapObject> getExportBlockMap() {
    return exportBlockMap;
  }

  List<ExportLogicBlockTextObject> getExportLogicBlockTextObjects() {
    return exportLogicBlockTextObjects;
  }

  String getExportEscape() {
    return exportEscape;
  }

  String getExportFormat() {
    return exportFormat;
  }

  String getExportName() {
    return exportName;
  }

  String getTableSchema() {
    return tableSchema;
  }

  String getExportOutput() {
    return exportOutput;
  }

  String getOldest() {
    return oldest;
  }

  String getDataSourceType() {
    return dataSourceType;
  }

  String getDataSourceConfig() {
    return dataSourceConfig;
  }

  String getToSystem() {
    return toSystem;
  }

  String getAutomaticName() {
    return automaticName;
  }

  String getFinalTextOutput() {
    return finalTextOutput;
  }

  String getDataExportFileType() {
    return dataExportFileType;
  }

  String getExportDefinedFileName() {
    return exportDefinedFileName;
  }

  String getExportDefinedDirectory() {
    return exportDefinedDirectory;
  }

  /**
   * The same value is returned for every call on this object.
   */
  String getTimeStamp() {
    return timeStamp;
  }

  String getTextQualifierChar() {
    return textQualifierChar;
  }

  String getExportLangauge() {
    return exportLangauge;
  }

  NwException getErrorThrown() {
    return errorThrown;
  }

  DataExportTextQualifierMode getDataExportTextQualifiers() {
    return dataExportTextQualifiers;
  }

  TimeStampNameOptions getDataExportNameOptions() {
    return dataExportNameOptions;
  }

  int getExportRows() {
    return exportRows;
  }

  int getExportMaxFileRows() {
    return exportMaxRows;
  }

  int getExportTextLimit() {
    return exportTextLimit;
  }

  int getMaxFileSize() {
    return maxFileSize;
  }

  boolean isExportSinceLast() {
    return exportSinceLast;
  }

  boolean isExportArea() {
    return exportArea;
  }

  boolean isExportOverwriteFileName() {
    return exportOverwriteFileName;
  }

  boolean isExportToDirectory() {
    return exportToDirectory;
  }

  boolean isDataExportFileOutputStyle() {
    return dataExportFileOutputStyle;
  }

  boolean isSkipUploadOnNoRecords() {
    return skipUploadOnNoRecords;
  }

  public boolean isSuppressHeaderRow() {
    return suppressHeaderRow;
  }

  public boolean isDraftMode() {
    return draftMode;
  }


  // Setters for all field that need one, outside just automated setters

  /**
   * Setter standardized for {@link #exportByFieldObjects}.
   *
   * @param exportByFieldObjects the converted user configured Exports
   */
  void setExportByField(List<ExportByFieldObject> exportByFieldObjects) {
    this.exportByFieldObjects = exportByFieldObjects;
  }

  /**
   * Setter standardized for {@link #oldest}.
   *
   * @param newOldest the a string representation of the oldest relevant date for this data export
   */
  void setOldest(String newOldest) {
    // This is called both from the since-last setup and for every primary record, so the last call
    // wins.
    this.oldest = newOldest;
  }

  /**
   * Setter standardized for {@link #tableSchema}.
   *
   * @param newTableSchema the schema string generated for the primary model of
   *     this data export run
   */
  void setTableSchema(String newTableSchema) {
    this.tableSchema = newTableSchema;
  }

  /**
   * Setter standardized for {@link #draftMode}.
   *
   * @param draftMode true if draft rows are to be included otherwise not
   */
  void setDraftMode(boolean draftMode) {
    this.draftMode = draftMode;
  }

  /**
   * Setter for {@link #errorThrown}.
   *
   * @param newError the error to throw currently, or null after the old one has been handled
   */
  public void setErrorThrown(NwException newError) {
    this.errorThrown = newError;
  }
}
