/*
 * Holds the values of one DataExportColumns record. Each annotated field is tied to the record key
 * named in its annotation, and all values are read through package-private getters. Only the
 * sequence, the source data item, the special mapping type and the join flag can be changed
 * afterwards, through the setters.
 */
package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * The DataExportColumnObject class is a generic object to hold all document field/values from the DataExportColumns record in the database.
 */
public class DataExportColumnObject extends NwGenericObject {

    /**
     * Starts at 0.0. It is the only field that sets a mismatch mode, ATTEMPT_CONVERSION, and its
     * Double type lets setExportColSeq store null.
     */
    @NwDataField(key = "ExportColSeq", mismatch = NwDataField.MismatchMode.ATTEMPT_CONVERSION)
    private Double exportColSeq = 0.00D;

    @NwDataField(key = "ExportColumn")
    private String exportColumn;

    @NwDataField(key = "ExportTableSchema")
    private String exportTableSchema;

    @NwDataField(key = "ExportIsConstant")
    private boolean exportIsConstant;

    @NwDataField(key = "ExportConstantValue")
    private String exportConstantValue;

    @NwDataField(key = "SourceDataItem")
    private String sourceDataItem;

    @NwDataField(key = "DataItem2")
    private String dataItem2;

    /**
     * The record key, DataItem_DataItemType, differs from the field name.
     */
    @NwDataField(key = "DataItem_DataItemType")
    private String dataItemType;

    @NwDataField(key = "ExportListHandling")
    private String exportListHandling;

    @NwDataField(key = "ExportReferenceId")
    private String exportReferenceId;

    @NwDataField(key = "ExportReferenceSequence")
    private String exportReferenceSequence;

    @NwDataField(key = "ExportDefinedDirectory")
    private String exportDefinedDirectory;

    @NwDataField(key = "ExportOverwriteFileName")
    private boolean exportOverwriteFileName;

    /**
     * Has no NwDataField annotation, so only setNwDataSpecialMappingType gives it a value, and it
     * stays null until that call.
     */
    private String nwDataSpecialMappingType;

    /**
     * Also unannotated, so it stays false until setIsJoined is called.
     */
    private boolean isJoined;

    String getNwDataSpecialMappingType() {
        return nwDataSpecialMappingType;
    }

    boolean isJoined() {
        return isJoined;
    }

    String getExportColumn() {
        return exportColumn;
    }

    String getExportTableSchema() {
        return exportTableSchema;
    }

    String getExportConstantValue() {
        return exportConstantValue;
    }

    String getSourceDataItem() {
        return sourceDataItem;
    }

    String getDataItem2() {
        return dataItem2;
    }

    String getExportListHandling() {
        return exportListHandling;
    }

    String getExportReferenceId() {
        return exportReferenceId;
    }

    String getExportReferenceSequence() {
        return exportReferenceSequence;
    }

    String getExportDefinedDirectory() {
        return exportDefinedDirectory;
    }

    boolean isExportOverwriteFileName() {
        return exportOverwriteFileName;
    }

    boolean isExportIsConstant() {
        return exportIsConstant;
    }

    Double getExportColSeq() {
        return exportColSeq;
    }

    void setNwDataSpecialMappingType(final String newSpecialMappingType) {
        nwDataSpecialMappingType = newSpecialMappingType;
    }

    void setExportColSeq(final Double newExportColSeq) {
        exportColSeq = newExportColSeq;
    }

    /**
     * Overwrites any value read from the SourceDataItem key, so getSourceDataItem returns the last
     * value set.
     */
    void setSourceDataItem(final String sourceItem) {
        sourceDataItem = sourceItem;
    }

    void setIsJoined(final boolean isJoined) {
        this.isJoined = isJoined;
    }
}
