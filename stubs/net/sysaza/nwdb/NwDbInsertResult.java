/* Stand-in for the platform's NwDbInsertResult: how many records an insert stored. */
package net.sysaza.nwdb;

public class NwDbInsertResult {
    private final long inserted;

    public NwDbInsertResult(final long inserted) {
        this.inserted = inserted;
    }

    public long getNumberOfRecordsInserted() {
        return inserted;
    }
}
