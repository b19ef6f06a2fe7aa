/*
 * Pairs one table's data with the nwIds to update on it, kept in the order they were added.
 * Duplicates are not filtered here, and getRecordsToUpdate returns the live list.
 */
package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.List;

class UpdateByRecordObject {
    private final List<String> recordsToUpdate = new ArrayList<>();
    private final TableData tableWithRecordsToUpdate;

    UpdateByRecordObject(final TableData tableWithRecordsToUpdate) {
        this.tableWithRecordsToUpdate = tableWithRecordsToUpdate;
    }

    void addIdToBeUpdated(final String nwIdToUpdate) {
        this.recordsToUpdate.add(nwIdToUpdate);
    }

    List<String> getRecordsToUpdate() {
        return this.recordsToUpdate;
    }

    TableData getTableWithRecordsToUpdate() {
        return this.tableWithRecordsToUpdate;
    }
}
