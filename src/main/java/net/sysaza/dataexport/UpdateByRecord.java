/*
 * Collects the nwIds of exported records for each table and, after the export, writes the
 * configured export-by-field values onto them. addToMappedRecordsToUpdate is called once per
 * record and builds a map from table to ids, keeping each id only once across all tables.
 * updateMultiTableExportedRecords then groups the field settings by target table and builds one
 * update document per table for the chosen update type. It runs one update per table, filtered by
 * the collected ids, under a save point that is rolled back on error and committed at the end.
 */
package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbUpdateResult;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

class UpdateByRecord {

    /**
     * A field setting applies only when its update mode string equals the chosen type's value, for
     * example "Not Exported".
     */
    enum UpdateTypes {
        EXPORTED("Exported"), NOT_EXPORTED("Not Exported");

        private final String value;

        UpdateTypes(final String value) {
            this.value = value;
        }

        String getValue() {
            return this.value;
        }
    }

    /**
     * Declares nwId as an ID-typed field for the update filter.
     */
    private static final Map<String, NwDataFieldType> nwIdMap = Map.of("nwId", NwDataFieldType.ID);

    private final Map<String, UpdateByRecordObject> mappedRecordsToUpdate = new HashMap<>();
    /**
     * Holds ids from every table; an id seen before is dropped even when it arrives for a
     * different table.
     */
    private final Set<String> nwIdsAdded = new HashSet<>();

    UpdateByRecord() {}

    void updateMultiTableExportedRecords(final NwContext driverCtx, final DataExportObject exportObject, final String lastExportedValue,
            final UpdateTypes updateType) throws NwException {
        final List<ExportByFieldObject> fieldUpdateList = exportObject.getExportByField();
        // A null export object throws; draft mode, no field settings or no collected records end
        // the call before the save point is set.
        if (!updateByRecordValidations(exportObject, fieldUpdateList)) {
            return;
        }

        // Settings with an empty target table are grouped under the export's base table schema.
        final Map<String, List<ExportByFieldObject>> mappedExportByFieldList = getTableSortedExportByFieldList(fieldUpdateList,
                exportObject.getTableSchema());
        final Document massUpdateDoc = new Document();

        // Set before the loop so a failure in any table's update rolls back the updates of every
        // table.
        driverCtx.setSavePoint("Saving changes up to Export Updates");
        try {
            // Only tables with collected records are visited; a table with field settings but no
            // records is never updated.
            for (final Map.Entry<String, UpdateByRecordObject> entry : this.mappedRecordsToUpdate.entrySet()) {
                final String currentTable = entry.getKey();
                // Each table gets only its own field updates
                massUpdateDoc.clear();

                final List<ExportByFieldObject> exportObjectList = mappedExportByFieldList.get(currentTable);
                // A table with records but no field settings is skipped.
                if (exportObjectList == null) {
                    continue;
                }
                createUpdateDocument(exportObjectList, massUpdateDoc, lastExportedValue, updateType);

                updateRequestedRecords(driverCtx, massUpdateDoc, currentTable);
            }
        } catch (NwException ex) {
            driverCtx.rollback("Rolling back any changes made by the Export during the update process.");
            throw ex;
        }
        // Reached only when every table's update finished without an exception.
        driverCtx.commit();
    }

    private boolean updateByRecordValidations(final DataExportObject validationExportObject, final List<ExportByFieldObject> fieldUpdateList)
            throws NwSysDataExportException {
        if (validationExportObject == null) {
            throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.EXPORT_OBJECT_IS_NULL, new String[] {});
        }
        if (validationExportObject.isDraftMode()) {
            return false;
        }

        // True only when both the field settings and the collected records are non-empty.
        return !(CollectionUtils.isEmpty(fieldUpdateList) || this.mappedRecordsToUpdate.isEmpty());
    }

    private static Map<String, List<ExportByFieldObject>> getTableSortedExportByFieldList(final List<ExportByFieldObject> exportByFieldObjectList,
            final String baseTableToUpdate) {
        Map<String, List<ExportByFieldObject>> mappedExportByFieldObjects = new HashMap<>();
        for (final ExportByFieldObject exportByField : exportByFieldObjectList) {
            String tableToUpdateOn = exportByField.getTableToUpdateOn();
            if (StringUtils.isEmpty(tableToUpdateOn)) {
                tableToUpdateOn = baseTableToUpdate;
            }
            // Both branches below append to the list stored in the map, so each table's settings
            // keep their original order.
            final List<ExportByFieldObject> mappedList = mappedExportByFieldObjects.computeIfAbsent(tableToUpdateOn, k -> new ArrayList<>());
            if (mappedList.isEmpty()) {
                mappedList.add(exportByField);
            } else {
                mappedExportByFieldObjects.get(tableToUpdateOn).add(exportByField);
            }
        }

        return mappedExportByFieldObjects;
    }

    private static void createUpdateDocument(final List<ExportByFieldObject> exportObjectList, final Document massUpdateDoc,
            final String lastExportedValue, final UpdateTypes updateType) throws NwSysDataExportException {
        for (final ExportByFieldObject fieldObject : exportObjectList) {
            final String fieldToUpdate = fieldObject.getSuccessFieldToUpdate();
            if (StringUtils.isEmpty(fieldToUpdate)) {
                // A setting with no target field fails the whole update, even when its mode does
                // not match the chosen type, because this check runs first.
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.SUCCESS_TEXT_FIELD_EMPTY, new String[0]);
            }

            // When two matching settings name the same field, the later one overwrites the earlier
            // one in the document.
            if (StringUtils.equals(updateType.getValue(), fieldObject.getDataExportUpdateMode())) {
                if (fieldObject.isUseCurrentTime()) {
                    // With the current-time option the caller's lastExportedValue is written;
                    // otherwise the value comes from the "dataItemValue" key of the success value.
                    massUpdateDoc.put(fieldToUpdate, lastExportedValue);
                } else {
                    massUpdateDoc.put(fieldToUpdate, fieldObject.getSuccessValueToUpdate().get("dataItemValue"));
                }
            }
        }
    }

    private void updateRequestedRecords(final NwContext driverCtx, final Document massUpdateDoc, final String currentTable) throws NwException {
        // No setting matched the update type, so this table is left untouched.
        if (massUpdateDoc.isEmpty()) {
            return;
        }

        final UpdateByRecordObject updateObject = this.mappedRecordsToUpdate.get(currentTable);
        // The storage type comes from the TableData stored with the table's first record, and it
        // selects both the connection and the update target.
        final BdmType tableType = updateObject.getTableWithRecordsToUpdate().getBdm().getBdmType();
        final List<String> nwIdsToUpdateWith = updateObject.getRecordsToUpdate();

        // the context's own connection: every table's update stays in the one transaction that commits or rolls back
        try (NwDbConnection connect = NwDbConnection.getConnection(driverCtx, tableType)) {
            // The filter is nwId in the collected id list, typed through nwIdMap.
            NwDbUpdateResult result = new NwDbUpdateStatementLowLevelBuilder(driverCtx, Map.entry(currentTable, tableType), massUpdateDoc)
                .setFilterCriteriaAndFieldMap(new Document("nwId", new Document("$in", nwIdsToUpdateWith)), nwIdMap)
                .build()
                .execute(connect);
            // The updated count must equal the number of ids; for example, 3 updated out of 4 ids
            // throws, and the caller then rolls back.
            if (result.getNumberOfRecordsUpdated() != nwIdsToUpdateWith.size()) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.FAILED_TO_UPDATE_ALL_EXPORTED_RECORDS,
                        new String[] { currentTable });
            }
        }
    }

    void addToMappedRecordsToUpdate(final Document entryToUpdate, final TableData currentTableData) {
        // The record's own id is stored under the primary schema name.
        final String primaryTableName = currentTableData.getBdm().getbdmName();
        final String nwId = entryToUpdate.getString("nwId");
        addToMappedRecordsHelper(currentTableData, primaryTableName, nwId);

        final BdmProcessor detailBdm = currentTableData.getDetailBdm();
        if (detailBdm != null) {
            final String detailTableName = detailBdm.getbdmName();
            // The detail id is read from the concatenated detail nwId key; if that key is missing,
            // getString gives null and the helper skips it.
            addToMappedRecordsHelper(currentTableData, detailTableName,
                    entryToUpdate.getString(DataExportUtils.createConcatenatedDetailKeyName(detailTableName, "nwId")));
        }
    }

    private void addToMappedRecordsHelper(final TableData tableData, final String tableName, final String nwId) {
        // Null ids are ignored, and an id is never queued twice.
        if (nwId == null || this.nwIdsAdded.contains(nwId)) {
            return;
        }

        // The first record for a table fixes the TableData stored with it; the TableData of later
        // records is not kept.
        final UpdateByRecordObject tempUpdateByRecordObject = this.mappedRecordsToUpdate.computeIfAbsent(tableName,
                k -> new UpdateByRecordObject(tableData));
        tempUpdateByRecordObject.addIdToBeUpdated(nwId);
        this.nwIdsAdded.add(nwId);
    }
}
