package net.sysaza.dataexport;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.SchemaFinder;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Query pattern that exports the records of several detail tables belonging to the current
 * parent record, each detail record being followed by the rows of its own sub table pattern.
 */
class DataExportMultiDetailTableSubPattern extends DataExportQueryPattern {

  //Bdm of the parent record whose detail tables are being exported
  private BdmProcessor parentBdm;

  //Mappings for export, handed on to the sub table patterns
  private DataExportMappingSetup exportMappings;

  /**
   * This is set by the top layer before hasNext. getFetch reads its "nwId", so a null record fails
   * there.
   */
  private Document currentParentRecord;
  /**
   * This is the open result set of the current detail table. It is closed when the table changes
   * and in close.
   */
  private ResultSet detailFetch;

  //Current Table being used as a source, Current Records parent
  private TableData currentDetailTable = null;

  //Holds the information used for next and has next, SubExportPatterns are used
  // for this if needed, but primary information should be placed in next,
  // next is the only DataExportResultObject ever returned to DataExportDriver.
  private final Map<String, DataExportSubTablePattern> subTablePatterns
      = new LinkedHashMap<>();

  //Information about the detail tables to export, keyed by table name
  private Map<String, TableData> detailTableInformation = new LinkedHashMap<>();
  /**
   * Null means the pass has not started or has just finished. hasNext recreates it, so the next
   * parent record starts again from the first detail table.
   */
  private Iterator<TableData> detailTableDataIterator = null;

  //Status of current row
  private boolean hasFirstRow = false;
  /**
   * Set once this table's parent-only row has been returned. That happens at most once per table,
   * and only when the table had no detail records.
   */
  private boolean hasExportedHeader = false;

  /**
   * Initialize the field for this unique query pattern.
   *
   * <ul>
   *   <li>a sub table export pattern is created for every provided detail table</li>
   * </ul>
   *
   * @param driver the specific driver responsible for this particular pattern instance
   * @param detailTables the list of detail tables to be exported
   */
  DataExportMultiDetailTableSubPattern(DataExportDriver driver, List<String> detailTables) {
    super(driver);
    // Sub patterns are keyed by table name. Every key of detailTableInformation must appear here,
    // or the later get calls return null.
    for (String tableName : detailTables) {
      subTablePatterns.put(tableName, new DataExportSubTablePattern(driver));
    }
  }

  /**
   * Set up the sub table pattern of every detail table.
   *
   * <ul>
   * <li>each sub pattern gets the export mappings, its detail table as parent table and the
   * detail Bdm of that table as parent Bdm</li>
   * <li>each sub pattern then sets up its own table information</li>
   * </ul>
   *
   * @param nwCtx the context under which the data export is run
   * @param driver used for retrieving the primary table schema of the Model being driven
   * @param exportObject the configuration of the export being run
   * @throws NwException if a sub pattern fails to set up its table information
   */
  @Override
  void setupTableInfo(NwContext nwCtx, DataExportDriver driver, DataExportObject exportObject)
      throws NwException {
    // Run this only after setDetailTableInformation and setExportMappings. Before that, the map is
    // empty and no sub pattern is set up.
    for (Map.Entry<String, TableData> detailTable
        : detailTableInformation.entrySet()) {
      DataExportSubTablePattern tempSubPattern = subTablePatterns.get(detailTable.getKey());
      tempSubPattern.setExportMappings(exportMappings);
      tempSubPattern.setParentTable(detailTable.getKey());
      tempSubPattern.setParentBdm(detailTable.getValue().getDetailBdm());
      tempSubPattern.setupTableInfo(nwCtx, driver, exportObject);
    }
  }

  /**
   * Retrieve a fetch operation for the provided detail table matching the current active parent
   * record.
   *
   * @param table required to verify which detail table needs to be fetched
   * @throws NwException if the schema of the detail table's Bdm type does not match the schema
   *     of the parent Bdm type
   */
  @Override
  void getFetch(String table) throws NwException {
    DataExportDriver exportDriver = getExportDriver();
    TableData detailTableToFetch = detailTableInformation.get(table);
    // StringUtils.equals treats two null schemas as equal, so that case does not throw.
    if (!StringUtils.equals(SchemaFinder.getSchema(exportDriver.getNwCtx(),
        detailTableToFetch.getBdm().getBdmType()),
        SchemaFinder.getSchema(exportDriver.getNwCtx(), parentBdm.getBdmType()))) {
      throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.NON_MATCHING_BDM_TYPES,
          new String[0]);
    }

    // The previous table's result set is closed first, so only one detail fetch is open at a time.
    if (detailFetch != null) {
      detailFetch.close();
      detailFetch = null;
    }

    // Detail records belong to the parent whose nwId equals their nwHeaderId.
    Document query = new Document("nwHeaderId", currentParentRecord.getString("nwId"));
    FetchSpecification multiDetailFetch = new FetchSpecification.Builder()
        .setTable(table)
        .setFilterCriteria(query)
        .build();

    NateService fetchService = NateService.getService();
    detailFetch = fetchService.createFetchOperation(getExportDriver()
        .getNwCtx(), multiDetailFetch).execute();
  }

  /**
   * Check if this query pattern still has any rows left to return to the data export handler.
   *
   * <ul>
   * <li>will iterate through all the information stored for the detail tables</li>
   * <li>after a detail record has been returned, the rows of its sub table pattern are returned
   * first</li>
   * <li>if a detail table has no records, the parent record is returned once for it</li>
   * <li>once the current detail table has no further rows it will move onto the next table</li>
   * </ul>
   *
   * @return true if this pattern has a further row to export, and information on said row
   *     is set for the retrieve attempt from data export
   * @throws NwException if it encounters an error fetching the next row
   */
  @Override
  boolean hasNext() throws NwException {
    if (detailTableDataIterator == null) {
      detailTableDataIterator = detailTableInformation.values().iterator();
    }

    // The sub table rows of the detail record returned last are drained before the next detail
    // record is read.
    if (hasFirstRow) {
      DataExportSubTablePattern tempSubTablePattern = subTablePatterns.get(
          currentDetailTable.table);
      if (tempSubTablePattern.hasNext()) {
        next = tempSubTablePattern.getNext();
        return true;
      }
    }

    if (currentDetailTable != null) {
      // The fetch is opened lazily on the first call for each table. It is reset to null whenever
      // the table changes.
      if (detailFetch == null) {
        getFetch(currentDetailTable.table);
      }

      if (detailFetch.hasNext()) {
        Document currentFetchedRecord = detailFetch.next().getDataDocument();
        // next is the same object on every call, so this overwrites the row returned previously.
        next.setSingleResultItem(currentFetchedRecord);
        next.setCurrentTableRecordIsOver(currentDetailTable);
        DataExportDriver driver = getExportDriver();
        ExportBlockMapObject block =
            driver.getLogicBlocks().get(next.getCurrentTableRecordIsOver().table);
        // The table's logic block runs on the fetched record before the row is handed back.
        if (block != null) {
          DataExportUtils.callLogicBlock(driver.getNwCtx(), block.getExportLogicBlocks(),
              block.getLogicBlockTable(), next.getSingleResultItem());
        }

        // From here on, the sub pattern's rows belong to this detail record.
        subTablePatterns.get(currentDetailTable.table).setCurrentParentRecord(currentFetchedRecord);
        hasFirstRow = true;
        return true;
      }

      // A detail table without records still yields the parent record once, so the parent appears
      // for that table.
      if (!hasFirstRow && !hasExportedHeader) {
        hasExportedHeader = true;
        next.setSingleResultItem(currentParentRecord);
        next.setCurrentTableRecordIsOver(currentDetailTable);
        return true;
      }
    }

    if (detailFetch != null) {
      detailFetch.close();
      detailFetch = null;
    }

    // Each recursive call moves one table ahead, so the depth is at most the number of detail
    // tables.
    if (detailTableDataIterator.hasNext()) {
      currentDetailTable = detailTableDataIterator.next();
      hasExportedHeader = false;
      hasFirstRow = false;
      return hasNext();
    }

    // Everything is reset so the pattern can run again for the next parent record.
    detailTableDataIterator = null;
    currentDetailTable = null;
    hasExportedHeader = false;
    hasFirstRow = false;
    return false;
  }

  /**
   * This pattern does not keep track of the rows fetched.
   *
   * @return a fixed -1 value in all circumstances
   */
  @Override
  int getRowsFetched() {
    // -1 % 10 is -1, so this value never triggers the every-tenth-row check in updateExportDriver.
    return -1;
  }

  @Override
  public void close() throws NwException, IOException {
    // try-with-resources closes detailFetch even if a sub pattern throws IOException. A null
    // detailFetch is skipped.
    try (ResultSet fetchClose = detailFetch) {
      for (DataExportSubTablePattern subTable : subTablePatterns.values()) {
        try {
          subTable.close();
        } catch (NwException ex) {
          // An NwException is only logged, so the remaining sub patterns are still closed.
          NwServerLogger.debug(() -> "Failed to close a Sub table file for data export", ex);
        }
      }
    }
  }

  /**
   * Setter standardized for {@link #exportMappings}.
   *
   * @param exportMappings the export mappings handed on to the sub table patterns
   */
  void setExportMappings(DataExportMappingSetup exportMappings) {
    this.exportMappings = exportMappings;
  }

  /**
   * Setter standardized for {@link #parentBdm}.
   *
   * @param parentBdm the Bdm of the parent records
   */
  void setParentBdm(BdmProcessor parentBdm) {
    this.parentBdm = parentBdm;
  }

  /**
   * Simple setter with positional meaning for {@link #currentParentRecord}.
   *
   * @param currentParentRecord set to the value currently under export from the top layer
   */
  void setCurrentParentRecord(Document currentParentRecord) {
    this.currentParentRecord = currentParentRecord;
  }

  /**
   * Setter for the detail table information this pattern exports.
   *
   * @param detailTableInformation already set detail table information gotten from the main driver
   */
  void setDetailTableInformation(Map<String, TableData> detailTableInformation) {
    // The map is kept as given, not copied. Its keys must match the tables passed to the
    // constructor.
    this.detailTableInformation = detailTableInformation;
  }
}
