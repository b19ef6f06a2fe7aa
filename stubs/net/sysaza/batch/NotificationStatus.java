/* Stand-in for the platform's NotificationStatus: the outcome a job reports to its user. */
package net.sysaza.batch;

public enum NotificationStatus {
    SUCCESS, WARNING, FAILED;
}
