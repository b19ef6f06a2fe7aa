/* Stand-in for the platform's BatchJobStatus: the state of a job. */
package net.sysaza.batch;

public enum BatchJobStatus {
    PROCESSING, STOPPING, STOPPED, SUCCESS, FAILED;
}
