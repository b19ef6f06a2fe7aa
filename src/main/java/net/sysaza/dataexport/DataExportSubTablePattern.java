/*
 * Exports the child records nested inside one parent record, with one CSV output for each
 * non-component sub-table of the parent. The caller sets the parent table, parent BDM and mappings
 * before setupTableInfo builds the sub-table list, then sets each parent record before calling
 * hasNext repeatedly. hasNext walks the sub-tables in list order and, within each sub-table, the
 * records embedded in the parent under that sub-table's key. Each record is handed on through the
 * inherited next holder. close uploads and closes every sub-table output.
 */
package net.sysaza.dataexport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

class DataExportSubTablePattern extends DataExportQueryPattern {

	private String parentTable;
	private BdmProcessor parentBdm;
	private DataExportMappingSetup exportMappings;

	/**
	 * Built once by setupTableInfo; its order fixes the order in which each parent's sub-tables
	 * are exported.
	 */
	private final List<TableData> subTableDataList;
	private Iterator<TableData> subTableDataIterator;

	/**
	 * Null or exhausted means the current sub-table has no more records for this parent.
	 */
	private Iterator<Document> subTableRecordIterator;

	private Document currentParentRecord;
	private TableData currentTableBeingProcessed;

	/**
	 * When true, sub-table lists and the parent id are read under keys made by joining the parent
	 * table name with '$', as for a joined parent record.
	 */
	private boolean joinTableSubTable;

	DataExportSubTablePattern(DataExportDriver driver) {
		super(driver);
		subTableDataList = new ArrayList<>();
		subTableDataIterator = null;
		subTableRecordIterator = null;
		joinTableSubTable = false;
	}

	@Override
	void setupTableInfo(final NwContext nwCtx, final DataExportDriver driver,
			final DataExportObject exportObject) throws NwException {
		// Only BDM entries that are not components get an output; e.g. parent Order with sub-table
		// Line writes to a file named Order_Line.
		for (DataDictBuilder entry : parentBdm.getDataList()) {
			if (!entry.isBdm()) {
				continue;
			}
			final BdmProcessor entryBdm = BdmProcessor.createBdmProcessorFromDdb(nwCtx, entry);
			if (entryBdm.getTableType() != NwTableType.Component) {
				final String tableName = entryBdm.getbdmName();
				final String name = parentTable + "_" + tableName;
				final DataExportCSVOut csvOut = new DataExportCSVOut(driver, exportObject, tableName, name);
				csvOut.createHeaderMap(exportMappings, Collections.singletonList(tableName));
				final TableData tableInfo = new TableData(parentTable, tableName, entryBdm, csvOut)
						.setIgnoreGenericLBProcessing(false).setSubTableRecord(true);
				subTableDataList.add(tableInfo);
			}
		}
	}

	@Override
	void getFetch(final String table) {

	}

	@Override
	boolean hasNext() {
		if (subTableDataIterator == null) {
			subTableDataIterator = subTableDataList.iterator();
		}
		// Moves to the next sub-table. If that sub-table's list is absent or empty, the record
		// iterator stays null or exhausted, so the recursive call moves on again, one level per
		// sub-table.
		if (subTableRecordIterator == null || !subTableRecordIterator.hasNext()) {
			if (subTableDataIterator.hasNext()) {
				currentTableBeingProcessed = subTableDataIterator.next();
				List<Document> subTableList;
				if (joinTableSubTable) {
					subTableList = currentParentRecord.getList(
							DataExportUtils.createConcatenatedJoinKeyName(parentTable, currentTableBeingProcessed.table), Document.class);
				} else {
					subTableList = currentParentRecord.getList(currentTableBeingProcessed.table, Document.class);
				}
				if (subTableList != null && !subTableList.isEmpty()) {
					subTableRecordIterator = subTableList.iterator();
				}
				return hasNext();
			} else {
				// Resetting both iterators lets the next parent record start again from the first
				// sub-table.
				subTableDataIterator = null;
				subTableRecordIterator = null;
				return false;
			}
		} else {
			final Document entry = subTableRecordIterator.next();
			// Links the child to its parent through nwHeaderId and keeps any value the child
			// already has; in join mode the parent id is read from a key such as Order$nwId.
			entry.computeIfAbsent("nwHeaderId", k -> currentParentRecord.getString(joinTableSubTable
					? DataExportUtils.createConcatenatedJoinKeyName(parentTable, "nwId") : "nwId"));
			next.setSingleResultItem(entry);
			next.setCurrentTableRecordIsOver(currentTableBeingProcessed);
			return true;
		}
	}

	void closeFiles() throws NwException, IOException {
		for (TableData entry : subTableDataList) {
			try {
				// The output is closed even when the upload fails, but its file list is registered
				// with the run manager only after a successful upload.
				entry.getDataExportOutput().upload(this.getExportDriver().getDataSource());
			} finally {
				entry.getDataExportOutput().close();
			}
			this.getExportDriver().getRunManager().setFileList(entry.output.getFileList());
		}
	}

	@Override
	public void close() throws NwException, IOException {
		closeFiles();
	}

	@Override
	int getRowsFetched() {
		return -1;
	}

	void setParentTable(String parentTable) {
		this.parentTable = parentTable;
	}

	void setExportMappings(DataExportMappingSetup exportMappings) {
		this.exportMappings = exportMappings;
	}

	void setParentBdm(BdmProcessor parentBdm) {
		this.parentBdm = parentBdm;
	}

	void setCurrentParentRecord(Document currentParentRecord) {
		this.currentParentRecord = currentParentRecord;
	}

	void setJoinTableSubTable(boolean joinTableSubTable) {
		this.joinTableSubTable = joinTableSubTable;
	}
}
