/*
 * Describes one record update to apply after an export: which field to set, to what value or to
 * the current time, and on which table.
 */
package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

import org.bson.Document;

/**
 * This class contains the format for creating an object related to updating records within a table after export.
 *
 */
public class ExportByFieldObject extends NwGenericObject {
    @NwDataField(key = "DataExportUpdateMode")
    private String dataExportUpdateMode;

    /**
     * Must be a data item of the target table. On a table the tenant does not fully own, a field
     * the base tenant defines is refused unless allowed.
     */
    @NwDataField(key = "SuccessFieldToUpdate")
    private String successFieldToUpdate;

    @NwDataField(key = "SuccessValueToUpdate")
    private Document successValueToUpdate;

    /**
     * When true, validation requires the target field's dictionary type to be DateTime.
     */
    @NwDataField(key = "UseCurrentTime")
    private boolean useCurrentTime;

    /**
     * Empty means the export's primary table, which is rejected when that table is header-detail.
     * Any named table must be a main, non-join table.
     */
    @NwDataField(key = "TableToUpdateOn")
    private String tableToUpdateOn;

    String getDataExportUpdateMode() {
        return dataExportUpdateMode;
    }

    String getSuccessFieldToUpdate() {
        return successFieldToUpdate;
    }

    Document getSuccessValueToUpdate() {
        return successValueToUpdate;
    }

    boolean isUseCurrentTime() {
        return useCurrentTime;
    }

    String getTableToUpdateOn() {
        return tableToUpdateOn;
    }

    void setDataExportUpdateMode(String dataExportUpdateMode) {this.dataExportUpdateMode = dataExportUpdateMode;}

    void setSuccessFieldToUpdate(String successFieldToUpdate) {
        this.successFieldToUpdate = successFieldToUpdate;
    }

    void setSuccessValueToUpdate(Document successValueToUpdate) {
        this.successValueToUpdate = successValueToUpdate;
    }

    void setUseCurrentTime(boolean useCurrentTime) {
        this.useCurrentTime = useCurrentTime;
    }

    void setTableToUpdateOn(String tableToUpdateOn) {
        this.tableToUpdateOn = tableToUpdateOn;
    }
}
