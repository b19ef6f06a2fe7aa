/*
 * Writes one CSV file per detail table, in which every row is the current header record merged
 * with one of its detail rows; the header's sub-table rows are returned after its details.
 * setupTableInfo switches to the header schema, builds one TableData per detail table and shares
 * that map with the multi-detail child pattern. getFetch must open the header query before hasNext
 * runs. hasNext reads headers but never returns one on its own: each header runs its logic block,
 * becomes the parent record of both children, and is merged into each detail row they yield.
 */
package net.sysaza.dataexport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * A data export pattern for exporting a header record, and multiple detail records into a single flat file.
 */
class DataExportHeaderTableSingleFilePattern extends DataExportQueryPattern {
	/**
	 * Counts merged detail rows returned, not headers or sub-table rows.
	 */
	private int rowsFetched = 0;
	private boolean hasFirstRow = false;
	/**
	 * True from loading a header until the detail pattern runs dry for it, so the detail phase
	 * runs once per header.
	 */
	private boolean hasChangedRow = false;
	private ResultSet primaryFetch;
	private final DataExportMultiDetailTableSubPattern detailTablePattern;
	private final DataExportSubTablePattern subTablePattern;
	/**
	 * Keyed by detail table name in detailTableList order; the same TableData objects are also
	 * registered as primary table data, which closeFiles uploads one by one.
	 */
	private final Map<String, TableData> headerDetailTableDataMap = new LinkedHashMap<>();
	private final List<String> detailTableList;
	private String headerTableName;
	/**
	 * The header being expanded; merged into each of its detail rows.
	 */
	private Document currentHeaderRecord = null;

	DataExportHeaderTableSingleFilePattern(DataExportDriver driver, List<String> detailTables) {
		super(driver);
		subTablePattern = new DataExportSubTablePattern(driver);
		detailTableList = detailTables;
		detailTablePattern = new DataExportMultiDetailTableSubPattern(driver, detailTableList);
	}

	@Override
	void setupTableInfo(NwContext nwCtx, DataExportDriver driver,
		DataExportObject exportObject) throws NwException {
		BdmProcessor primaryBdm = getPrimaryBdm();
		DataExportDriver exportDriver = getExportDriver();
		DataExportMappingSetup mappings = DataExportSetup.setupMappings(exportDriver.getNwCtx(), exportObject, primaryBdm, driver.getLogicBlocks());
		exportObject.setTableSchema(primaryBdm.getHeaderSchema());
		String primaryTable = exportObject.getTableSchema();
		primaryBdm = DataExportUtils.getBdm(driver.getNwCtx(), primaryTable);
		driver.setPrimaryBdm(DataExportUtils.getBdm(driver.getNwCtx(), primaryTable));
		// Kept so hasNext can look up the header table's logic block.
		headerTableName = primaryTable;
		addPrimaryTableData(setupDetailTables(driver, mappings, primaryTable, primaryBdm));
		detailTablePattern.setParentBdm(primaryBdm);
		detailTablePattern.setExportMappings(mappings);
		detailTablePattern.setDetailTableInformation(headerDetailTableDataMap);
		detailTablePattern.setupTableInfo(nwCtx, driver, exportObject);
		subTablePattern.setExportMappings(mappings);
		subTablePattern.setParentTable(primaryTable);
		subTablePattern.setParentBdm(primaryBdm);
		subTablePattern.setupTableInfo(nwCtx, driver, exportObject);
	}

	private List<TableData> setupDetailTables(DataExportDriver driver, DataExportMappingSetup mappings, String primaryTable, BdmProcessor primaryBdm) throws NwException {
		DataExportObject exportObject = driver.getExportObject();
		List<TableData> tempTableDataList = new LinkedList<>();
		for (String detailTable : detailTableList) {
			BdmProcessor detailBdm = DataExportUtils.getBdm(driver.getNwCtx(), detailTable);
			// For defined name "Exp", header "H" and detail "D1" the file is "Exp_H_D1", and its
			// columns come from both tables' mappings.
			String combinedTables = primaryTable + "_" + detailTable;
			String fileName = exportObject.getExportDefinedFileName() + "_" + combinedTables;
			DataExportCSVOut csvOutDetail = new DataExportCSVOut(driver, exportObject, combinedTables, fileName);
			List<String> tablesToIncludeInMapping = List.of(primaryTable, detailTable);
			csvOutDetail.createHeaderMap(mappings, tablesToIncludeInMapping);
			// Generic logic block processing is off for these outputs; hasNext runs the header
			// table's logic block on each header record itself.
			TableData tempTableData = new TableData(primaryTable, detailTable, primaryBdm, csvOutDetail).setDetailBdm(detailBdm).setIgnoreGenericLBProcessing(true).setSubTableRecord(false).setDetailTableRecord(false);
			headerDetailTableDataMap.put(detailTable, tempTableData);
			tempTableDataList.add(tempTableData);
		}
		return tempTableDataList;
	}

	@Override
	void getFetch(String table) throws NwException {
		DataExportObject exportObject = getExportObject();
		Document query = generateQuery();
		List<String> sort = DataExportSort.generateSort(exportObject.getDataExportSort(), exportObject.isExportSinceLast());
		FetchSpecification headerFetch = new FetchSpecification.Builder().setTable(table).setFilterCriteria(query).setSortOrder(sort).build();
		NateService fetchService = NateService.getService();
		primaryFetch = fetchService.createFetchOperation(getExportDriver().getNwCtx(), headerFetch).execute();
	}

	private Document generateQuery() throws NwException {
		DataExportDriver exportDriver = getExportDriver();
		DataExportObject exportObject = getExportObject();
		BdmProcessor primaryBdm = getPrimaryBdm();
		Document query = null;
		// A since-last query wins; otherwise the filter and workflow query is used.
		if (exportObject.isExportSinceLast()) {
			query = DataExportModes.exportSinceLast(exportDriver.getNwCtx(), primaryBdm, exportObject);
		}

		if (query == null) {
			query = DataExportFilter.generateQuery(exportDriver.getNwCtx(), primaryBdm, exportObject.getExportFilter(), exportObject.getExportWFObjects(), null, null);
		}
		return query;
	}

	@Override
	boolean hasNext() throws NwException {
		while (true) { // a header without rows moves on to the next header
			// Looking for first row of header
			if (hasFirstRow) {
				// Details come first for a header; each detail row that is not a sub-table record
				// is combined with the header, using that row's table, before it is returned and
				// counted.
				if (hasChangedRow && detailTablePattern.hasNext()) {
					next = detailTablePattern.getNext();
					/* The check on this might not be correct? */
					if (!next.getCurrentTableRecordIsOver().isSubTableRecord()) {
						next.setSingleResultItem(DataExportTableJoin.combineTwoTableDocuments(currentHeaderRecord, next.getSingleResultItem(), next.getCurrentTableRecordIsOver().table));
						/* TODO Even in a case where it has sub records and multiple detail records, we want to increment once for each table, since one export record has multiple rows. */
						rowsFetched++;
					}
					return true;
				}

				// Details are finished for this header, so later calls go straight to its
				// sub-table rows.
				hasChangedRow = false;

				if (subTablePattern.hasNext()) {
					next = subTablePattern.getNext();
					return true;
				}

				// Both children are exhausted; clearing the flag makes the loop read the next
				// header.
				hasFirstRow = false;
			}

			if (primaryFetch.hasNext()) {
				hasFirstRow = true;
				hasChangedRow = true;
				currentHeaderRecord = primaryFetch.next().getDataDocument();

				DataExportDriver driver = getExportDriver();
				ExportBlockMapObject block = driver.getLogicBlocks().get(headerTableName);
				if (null != block) {
					// Runs on the header record before it is handed to the child patterns.
					DataExportUtils.callLogicBlock(driver.getNwCtx(), block.getExportLogicBlocks(), block.getLogicBlockTable(), currentHeaderRecord);
				}

				subTablePattern.setCurrentParentRecord(currentHeaderRecord);
				detailTablePattern.setCurrentParentRecord(currentHeaderRecord);
				// Loops back so the first row returned for this header is a detail or sub-table
				// row rather than the header itself.
				continue;
			}

			return false;
		}
	}

	void closeFiles() throws NwException, IOException {
		DataExportDriver exportDriver = getExportDriver();
		DataExportRunManager tempRunManager = exportDriver.getRunManager();
		// Each detail file is uploaded and closed in turn; a failed upload closes that file and
		// stops the loop, so later files are neither uploaded nor closed here.
		for (TableData primaryTableData : this.getPrimaryTableData()) {
			try {
				primaryTableData.output.upload(exportDriver.getDataSource());
			} finally {
				primaryTableData.output.close();
			}
			tempRunManager.setFileList(primaryTableData.output.getFileList());
		}
	}

	@Override
	public void close() throws NwException, IOException {
		try (ResultSet fetchClose = primaryFetch;
			DataExportSubTablePattern subTableClose = subTablePattern;
			DataExportMultiDetailTableSubPattern detailTableClose = detailTablePattern) {
				closeFiles();
		}
	}
	
	@Override
	int getRowsFetched(){
		return rowsFetched;
	}
}
