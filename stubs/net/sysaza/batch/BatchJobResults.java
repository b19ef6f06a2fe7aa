/* Stand-in for the platform's BatchJobResults: marker of what a job leaves in its context. */
package net.sysaza.batch;

public interface BatchJobResults {
}
