/*
 * Holds what the export knows about the table a record comes from: its schema processor, an
 * optional detail schema, the file output, the parent and table names, and flags for sub-table
 * records, detail-table records and skipping generic logic-block processing. The setters return
 * this so they can be chained after construction, and every flag starts false.
 */
package net.sysaza.dataexport;

import net.sysaza.dataaccess.BdmProcessor;

class TableData {

    private final BdmProcessor bdm;
    /**
     * Null unless setDetailBdm is called; when set, the update handler also queues the record's
     * detail nwId under this schema's name.
     */
    private BdmProcessor detailBdm;
    /**
     * Package-visible and mutable; code reads it directly, as TXTOutputPrep does through
     * getCurrentTableRecordIsOver().output.
     */
    ExportFileOutput output;
    String parentTable;
    String table;
    private boolean ignoreGenericLBProcessing = false;
    private boolean subTableRecord = false;
    private boolean detailTableRecord = false;

    TableData(final String parentTable, final String table, final BdmProcessor bdm, final ExportFileOutput output) {
        this.parentTable = parentTable;
        this.table = table;
        this.bdm = bdm;
        this.output = output;
    }

    TableData setDetailBdm(final BdmProcessor detailBdm) {
        this.detailBdm = detailBdm;
        return this;
    }

    TableData setIgnoreGenericLBProcessing(final boolean ignoreGenericLBProcessing) {
        this.ignoreGenericLBProcessing = ignoreGenericLBProcessing;
        return this;
    }

    TableData setSubTableRecord(final boolean subTableRecord) {
        this.subTableRecord = subTableRecord;
        return this;
    }

    TableData setDetailTableRecord(final boolean detailTableRecord) {
        this.detailTableRecord = detailTableRecord;
        return this;
    }

    boolean isSubTableRecord() {
        return this.subTableRecord;
    }

    boolean isDetailTableRecord() {
        return this.detailTableRecord;
    }

    boolean isIgnoreGenericLBProcessing() {
        return this.ignoreGenericLBProcessing;
    }

    String getTable() {
        return table;
    }

    ExportFileOutput getDataExportOutput() {
        return output;
    }

    BdmProcessor getBdm() {
        return this.bdm;
    }

    BdmProcessor getDetailBdm() {
        return this.detailBdm;
    }

}
