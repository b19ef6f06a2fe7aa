/*
 * Streams a header record, then that header's detail rows, then its sub-table rows, with header
 * rows going to one CSV output created here. setupTableInfo moves the export onto the header
 * schema and gives both child patterns the shared mappings, header table and header BDM. getFetch
 * must open the header query before hasNext is called. Each header fetched becomes the parent
 * record of both children, and hasNext drains those children before reading the next header.
 */
package net.sysaza.dataexport;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * A data export pattern for exporting a header record, and its detail and sub records into multiple flat files.
 */
class DataExportHeaderTableMultiFilePattern extends DataExportQueryPattern {
	private boolean hasFirstRow = false;
	/**
	 * Set once the sub-table pattern yields a row for the current header, so the detail pattern is
	 * not asked again until the next header clears it.
	 */
	private boolean detailsDone = false;
	/**
	 * Counts header records only, not detail or sub-table rows.
	 */
	private int rowsFetched = 0;
	/**
	 * Null until getFetch runs; close then skips it, since try-with-resources ignores null
	 * resources.
	 */
	private ResultSet primaryFetch;
	private final DataExportDetailTableNoSubPattern detailTablePattern;
	private final DataExportSubTablePattern subTablePattern;

	DataExportHeaderTableMultiFilePattern(DataExportDriver driver) {
		super(driver);
		subTablePattern = new DataExportSubTablePattern(driver);
		detailTablePattern = new DataExportDetailTableNoSubPattern(driver);
	}

	@Override
	void setupTableInfo(NwContext nwCtx, DataExportDriver driver,
		DataExportObject exportObject) throws NwException {
		BdmProcessor primaryBdm = getPrimaryBdm();
		DataExportDriver exportDriver = getExportDriver();
		// Mappings are built from the starting BDM, before it is replaced by the header table's
		// BDM below.
		DataExportMappingSetup mappings = DataExportSetup.setupMappings(exportDriver.getNwCtx(), exportObject, primaryBdm, driver.getLogicBlocks());
		exportObject.setTableSchema(primaryBdm.getHeaderSchema());
		String primaryTable = exportObject.getTableSchema();
		primaryBdm = DataExportUtils.getBdm(driver.getNwCtx(), primaryTable);
		driver.setPrimaryBdm(DataExportUtils.getBdm(driver.getNwCtx(), primaryTable));
		// With defined name "Exp" and table "Hdr", the file name is "Exp_Hdr".
		DataExportCSVOut csvOut = new DataExportCSVOut(driver, exportObject, primaryTable, exportObject.getExportDefinedFileName() + "_" + primaryTable);
		csvOut.createHeaderMap(mappings, Collections.singletonList(primaryTable));
		addPrimaryTableData(Collections.singletonList(new TableData(primaryTable, primaryTable, primaryBdm, csvOut).setSubTableRecord(false).setIgnoreGenericLBProcessing(false)));
		detailTablePattern.setParentBdm(primaryBdm);
		detailTablePattern.setExportMappings(mappings);
		detailTablePattern.setParentTable(primaryTable);
		detailTablePattern.setupTableInfo(nwCtx, driver, exportObject);
		subTablePattern.setExportMappings(mappings);
		subTablePattern.setParentTable(primaryTable);
		subTablePattern.setParentBdm(primaryBdm);
		subTablePattern.setupTableInfo(nwCtx, driver, exportObject);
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
		// A since-last query wins; if that mode is off or it yields null, the filter and workflow
		// query is used.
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
		// After a header, later calls return its detail rows, then its sub-table rows.
		if (hasFirstRow) {
			if (!detailsDone && detailTablePattern.hasNext()) {
				next = detailTablePattern.getNext();
				return true;
			} else if (subTablePattern.hasNext()) {
				detailsDone = true;
				next = subTablePattern.getNext();
				return true;
			}
		}

		// Once both children are exhausted, the next header fills next and becomes their parent
		// record.
		if (primaryFetch.hasNext()) {
			hasFirstRow = true;
			detailsDone = false;
			Document exportedRecord = primaryFetch.next().getDataDocument();
			next.setSingleResultItem(exportedRecord);
			next.setCurrentTableRecordIsOver(getFirstPrimaryTableData());
			subTablePattern.setCurrentParentRecord(exportedRecord);
			detailTablePattern.setCurrentParentRecord(exportedRecord);
			rowsFetched++;
			return true;
		}

		return false;
	}

	void closeFiles() throws NwException, IOException {
		TableData primaryTableData = getFirstPrimaryTableData();
		DataExportDriver exportDriver = getExportDriver();
		// The output is closed even if the upload fails, but the file list is recorded only after
		// a successful upload.
		try {
			primaryTableData.output.upload(exportDriver.getDataSource());
		} finally {
			primaryTableData.output.close();
		}
		exportDriver.getRunManager().setFileList(primaryTableData.output.getFileList());
	}

	@Override
	public void close() throws NwException, IOException {
		// After closeFiles these close in reverse order: detail pattern, sub pattern, then the
		// header result set.
		try (ResultSet fetchClose = primaryFetch;
			DataExportSubTablePattern subTableClose = subTablePattern;
			DataExportDetailTableNoSubPattern detailTableClose = detailTablePattern) {
			closeFiles();
		}
	}

	@Override
	int getRowsFetched() {
		return rowsFetched;
	}
}
