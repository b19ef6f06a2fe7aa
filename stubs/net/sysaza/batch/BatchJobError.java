/* Stand-in for the platform's BatchJobError: marker of a job's error object. */
package net.sysaza.batch;

public interface BatchJobError {
}
