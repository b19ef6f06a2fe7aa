/*
 * Holds one export column mapping: the user-chosen source item, an optional second item, the
 * output column name, its table schema and its column sequence, plus flags and helpers filled in
 * by setup code. Fields bound through NwDataField keys carry the user-set part, and the rest get
 * values only through the package-level setters. getPrimaryDataItem derives the output field key
 * from the main-table and join-table flags. getExportColSeq supplies the value that
 * DataExportJoinedMappingsSort orders by.
 */
package net.sysaza.dataexport;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.CrossRefHandler;
import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * This class is composed of that which is set by the user, and that which is set by the setup code.
 */
class DataExportMappingInfo extends NwGenericObject {
    // Primary Table Fields the user picked
    @NwDataField(key = "SourceDataItem")
    private final String primaryDataItem;
    // Either a subtable field or a field on a lookup table, used for BDM fields.
    @NwDataField(key = "DataItem2")
    private String secondaryDataItem;
    /**
     * Defaults to an empty string, whereas exportTable and the other unset references start as
     * null.
     */
    @NwDataField(key = "ExportColumn") // Name of the Export column
    private String exportColumn = "";
    // Table schema name for this field.
    @NwDataField(key = "ExportTableSchema")
    private String exportTable;
    /**
     * The fields from here to the end of the list carry no NwDataField key, and setup code fills
     * them through the setters below.
     */
    private String constantValue;
    private String referenceId;
    private boolean isTableLookup = false;
    private boolean isConstant = false;
    private boolean isCurrency = false;
    private boolean isObject = false;
    private boolean isTextEditor = false;
    private boolean isImage = false;
    private boolean isAttachment = false;
    private boolean overWrite = false;
    /**
     * Starts true, so getPrimaryDataItem returns the bare source item until setIsMainTable(false)
     * is called.
     */
    private boolean isMainTable = true;
    private boolean isCombined = false;
    private boolean xref = false;
    private boolean lookupDesc = false;
    private boolean isTranslatable = false;
    /**
     * Consulted only when isMainTable is false, where it chooses the join key name over the detail
     * key name.
     */
    private boolean isJoinTable = false;
    private DataDictBuilder dict = null;
    private DataDictBuilder dict2 = null;
    /**
     * Marked transient, so Java serialization skips the handler and it reads back as null after
     * deserializing.
     */
    private transient CrossRefHandler xrefHandler = null;

    /**
     * Unlike the other bound fields, this one asks for conversion when the stored value's type
     * does not match. It starts at 0.0, so mappings that never get a sequence all compare equal in
     * the sort.
     */
    @NwDataField(key = "ExportColSeq", mismatch = NwDataField.MismatchMode.ATTEMPT_CONVERSION)
    private Double exportColSeq = 0.0;

    /**
     * primaryDataItem is final and set only here, while secondaryDataItem may later be replaced
     * through setSecondaryDataItem.
     */
    DataExportMappingInfo(String primaryDataItem, String secondaryDataItem) {
        this.primaryDataItem = primaryDataItem;
        this.secondaryDataItem = secondaryDataItem;
    }

    // SETTERS
    void setConstantValue(String constantValue) {
        this.constantValue = constantValue;
    }

    void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    void setSecondaryDataItem(String secondaryDataItem) {
        this.secondaryDataItem = secondaryDataItem;
    }

    void setTableLookup(boolean tableLookup) {
        isTableLookup = tableLookup;
    }

    void setConstant(boolean constant) {
        isConstant = constant;
    }

    void setCurrency(boolean currency) {
        isCurrency = currency;
    }

    void setObject(boolean object) {
        isObject = object;
    }

    void setTextEditor(boolean textEditor) {
        isTextEditor = textEditor;
    }

    void setImage(boolean image) {
        isImage = image;
    }

    void setAttachment(boolean attachment) {
        isAttachment = attachment;
    }

    void setOverWrite(boolean overWrite) {
        this.overWrite = overWrite;
    }

    void setDict(DataDictBuilder dict) {
        this.dict = dict;
    }

    void setDict2(DataDictBuilder dict2) {
        this.dict2 = dict2;
    }

    /**
     * Passing null here makes getExportColSeq throw a NullPointerException when it unboxes the
     * value.
     */
    void setExportColSeq(Double exportColSeq) {
        this.exportColSeq = exportColSeq;
    }

    void setExportColumn(String exportColumn) {
        this.exportColumn = exportColumn;
    }

    void setExportTable(String exportTable) {
        this.exportTable = exportTable;
    }

    void setXrefHandler(CrossRefHandler xrefHandler) {
        this.xrefHandler = xrefHandler;
    }

    void setIsCombined(boolean isCombined) {
        this.isCombined = isCombined;
    }

    void setLookupDesc(boolean lookupDesc) {
        this.lookupDesc = lookupDesc;
    }

    void setIsTranslatable(boolean isTranslatable) {
        this.isTranslatable = isTranslatable;
    }

    void setIsMainTable(boolean isMainTable) {
        this.isMainTable = isMainTable;
    }

    void setXref(boolean flag) {
        xref = flag;
    }

    void setIsJoinTable(boolean isJoinTable) {
        this.isJoinTable = isJoinTable;
    }

    // GETTERS
    boolean isOverWrite() {
        return overWrite;
    }

    boolean isXref() {
        return xref;
    }

    CrossRefHandler getXrefHandler() {
        return xrefHandler;
    }

    DataDictBuilder getDataDictBuilder() {
        return dict;
    }

    boolean isLookupDesc() {
        return lookupDesc;
    }

    boolean isCombined() {
        return isCombined;
    }

    String getConstantValue() {
        return constantValue;
    }

    String getReferenceId() {
        return referenceId;
    }

    DataDictBuilder getDataDictBuilder2() {
        return dict2;
    }

    /**
     * The main-table check runs first, so isJoinTable only matters once isMainTable is false. Both
     * other branches combine exportTable with the source item through a DataExportUtils helper,
     * and a null exportTable is passed to that helper unchanged.
     */
    String getPrimaryDataItem() {
        if (isMainTable) {
            return primaryDataItem;
        } else if (isJoinTable) {
            // This prepared the final primary data field needed for the output for the join table field
            // to differentiate between same field names on multiple joined table fields
            return DataExportUtils.createConcatenatedJoinKeyName(exportTable, primaryDataItem);
        } else {
            //This prepared the final primary data field needed for the output
            //This adds the table schema name to the beginning of the data item
            return DataExportUtils.createConcatenatedDetailKeyName(exportTable, primaryDataItem);
        }
    }

    String getSecondaryDataItem() {
        return secondaryDataItem;
    }

    double getExportColSeq() {
        return exportColSeq;
    }

    String getExportColumn() {
        return exportColumn;
    }

    String getExportTable() {
        return exportTable;
    }

    boolean isTextEditor() {
        return isTextEditor;
    }

    boolean isTableLookup() {
        return isTableLookup;
    }

    boolean isCurrency() {
        return isCurrency;
    }

    boolean isObject() {
        return isObject;
    }

    boolean isConstant() {
        return isConstant;
    }

    boolean isImage() {
        return isImage;
    }

    boolean isAttachment() {
        return isAttachment;
    }

    boolean isTranslatable() {
        return isTranslatable;
    }
}
