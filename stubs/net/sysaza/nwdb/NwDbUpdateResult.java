/* Stand-in for the platform's NwDbUpdateResult: how many records an update changed. */
package net.sysaza.nwdb;

public class NwDbUpdateResult {
    private final long updated;

    public NwDbUpdateResult(final long updated) {
        this.updated = updated;
    }

    public long getNumberOfRecordsUpdated() {
        return updated;
    }
}
