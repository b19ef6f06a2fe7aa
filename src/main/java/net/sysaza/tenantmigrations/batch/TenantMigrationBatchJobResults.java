/*
 * Stores what a tenant migration job produced: warning, success and failure messages, a name, and
 * a notification text and status, each under its own NwDataField key. The four-argument
 * constructor fills the lists and the name. The notification text and status are set afterwards
 * through their setters. TenantMigrationBatchJob reads the name, notification and status back when
 * it sends its notification.
 */
package net.sysaza.tenantmigrations.batch;

import java.util.List;

import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@NwDataEnabled
public class TenantMigrationBatchJobResults implements BatchJobResults {
    @NwDataField(key = "WarningList")
    private List<String> warningList;
    @NwDataField(key = "SuccessList")
    private List<String> successList;
    @NwDataField(key = "FailureList")
    private List<String> failureList;
    @NwDataField(key = "Notification")
    private String notification;
    @NwDataField(key = "Status")
    private NotificationStatus status;
    @NwDataField(key = "Name")
    private String name;

    public TenantMigrationBatchJobResults() {

    }
    
    /**
     * Stores the given lists as passed, so later changes to those lists show up in these results.
     */
    public TenantMigrationBatchJobResults(List<String> warningList, List<String> successList, List<String> failureList, String name) {
        this.warningList = warningList;
        this.failureList = failureList;
        this.successList = successList;
        this.name = name;
    }
    
    /**
     * Returns null until setNotificationStatus is called, and TenantMigrationBatchJob treats null
     * as FAILED.
     */
    public NotificationStatus getNotificationStatus() {
        return this.status;
    }

    public String getName() {
        return this.name;
    }

    public String getNotification() {
        return this.notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setNotificationStatus(NotificationStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
