/*
 * Carries the outcome of a data export run as annotated fields keyed Name, Lifecycle, Zone,
 * Tenant, RunId, ExportId, Notification and Status. The six-argument constructor fills the
 * identifying fields. The notification text and status are set afterwards through setters.
 * DataExportBatchJob reads the name, notification and status back to build its notifications, and
 * it treats a missing status as FAILED.
 */
package net.sysaza.dataexport.batch;

import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Implementation of {@link BatchJobResults} for the Data Export job type.
 */
@NwDataEnabled
public class DataExportBatchJobResults implements BatchJobResults {

    @NwDataField(key = "Name")
    private String name;

    @NwDataField(key = "Lifecycle")
    private String lifecycle;

    @NwDataField(key = "Zone")
    private String zone;

    @NwDataField(key = "Tenant")
    private String tenant;

    @NwDataField(key = "RunId")
    private String runId;

    @NwDataField(key = "ExportId")
    private String exportId;

    @NwDataField(key = "Notification")
    private String notification;

    @NwDataField(key = "Status")
    private NotificationStatus status;

    public DataExportBatchJobResults() {
    }

    /**
     * Parameter order differs from field order: exportId comes before runId, so a caller passing
     * (..., "E1", "R1") gets exportId "E1" and runId "R1".
     */
    public DataExportBatchJobResults(String name, String lifecycle, String zone,
            String tenant, String exportId, String runId) {
        this.name = name;
        this.zone = zone;
        this.tenant = tenant;
        this.lifecycle = lifecycle;
        this.exportId = exportId;
        this.runId = runId;
    }

    public String getName() {
        return name;
    }

    public String getRunId() {
        return runId;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getNotification() {
        return notification;
    }


    /**
     * The field named status is reached through the NotificationStatus accessors and is stored
     * under key Status.
     */
    public void setNotificationStatus(NotificationStatus status) {
        this.status = status;
    }

    public NotificationStatus getNotificationStatus() {
        return status;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
