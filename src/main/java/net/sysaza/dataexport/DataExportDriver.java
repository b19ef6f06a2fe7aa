package net.sysaza.dataexport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sysaza.batch.BatchJob;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.utilities.WorkflowLogicBlockUtilities;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.dataexport.batch.DataExportBatchJob;
import net.sysaza.datasource.DataSource;
import net.sysaza.debugging.DebugTargetHandler;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.utilities.ConfigProperties;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The entry point into the Data Export framework. 
 * 
 * This class is also used as an encapsulation of the variables used throughout the export process.
 * 
 * As such, this class handles the initial setup of the variables needed within the export.
 * These include:
 *  - Setting up the DataExportObject
 *  - Setting up the DataExportRunManager.
 *  - Setting up the File Output Prep (CSV or Text) 
 *  - Checking debugging options for logic blocks
 *  - Running the Export Validations
 *  - Generating the Export Query Pattern
 *  
 * To generate this export query pattern, the driver checks what type of export is being attempted. 
 * The primary BDM is checked to see if it is a header detail, join, etc.
 * The export query pattern used to format and run the generated query can be any of the patterns 
 * including types like standard table, header table, join table, etc.
 * 
 * 
 * Running and Error Handling
 * 	Running the 'executeExport()' method will run the various functions to create and output 
 * 	the desired data.
 * 
 * 	If anything fails, the run record is updated with the error and the records are marked
 * 	as not exported. A user termination is reported as a USER_TERMINATED exception.
 */
public class DataExportDriver {
	
	/**
	 * Not final because executeExport replaces it with a context that carries the export's
	 * language; getNwCtx returns whichever context is current.
	 */
	private NwContext nwCtx;
	private final BatchJob job;
	private final BatchJobContext jobContext;
	private final Map<String, ExportBlockMapObject> logicBlocks = new HashMap<>();
	private final String exportId;
	private DataExportObject exportObject;
	private DataExportRunManager runManager;
    private FileOutputPrep outputPrep;
    private DataSource dataSource;
    private final UpdateByRecord updateRecordHandler = new UpdateByRecord();
    private BdmProcessor primaryBdm;
    List<TableData> primaryTableData;
    private String processingRecord;
    
    /**
     * Captured from the incoming context at construction, so these keep their values after nwCtx
     * is replaced during executeExport.
     */
    private final String exportLifecycle;
    private final String exportZone;
    private final String exportTenant;

	private DataExportStatus status = DataExportStatus.UNINITIALIZED;

	String runId;
    Document jobDetails;

    
	public DataExportDriver(NwContext nwCtxIn, DataExportBatchJob batchJob) {
	
		this.nwCtx = nwCtxIn;
		this.job = batchJob;
		this.jobContext = this.job.getJobContext();
		this.exportLifecycle = this.nwCtx.getLifecycle();
		this.exportZone = this.nwCtx.getZone();
		this.exportTenant = this.nwCtx.getTenant();
		try {
			// The job details come from the job context parameters. A conversion failure is
			// rethrown unchecked, with its message in the caller's locale.
			this.jobDetails = NwDataUtils.objectToDocument(jobContext.getParameters());
		} catch (NwException ex) {
			throw new IllegalArgumentException(ex.getTranslatedMessage(nwCtxIn.getLocale()));
		}
		this.exportId = jobDetails.getString("nwId");
	}
	
	/**
	 * Creates a driver for a batch job with explicitly provided job details.
	 * 
	 * @param nwCtxIn
	 * 		NwContext
	 * @param batchJob
	 * 		Batch Job that holds the job context that the export is to be ran with
	 * @param jobDetails
	 * 		Job Details needed for building the Export Object
	 */
	public DataExportDriver(NwContext nwCtxIn, DataExportBatchJob batchJob, Document jobDetails) {
	
		this.nwCtx = nwCtxIn;
		this.job = batchJob;
		this.jobContext = this.job.getJobContext();
		this.exportLifecycle = this.nwCtx.getLifecycle();
		this.exportZone = this.nwCtx.getZone();
		this.exportTenant = this.nwCtx.getTenant();
		this.jobDetails = jobDetails;
		this.exportId = jobDetails.getString("nwId");
	}
	
	/**
	 * Creates a driver without a batch job.
	 * 
	 * @param nwCtxIn
	 * 		NwContext
	 * @param jobDetails
	 * 		Job Details needed for building the Export Object
	 */
	public DataExportDriver(NwContext nwCtxIn, @NonNull Document jobDetails) {
	
		this.nwCtx = nwCtxIn;
		// With no batch job, progress updates, the PROCESSING status and logic block debugging are
		// all skipped, since each is guarded by a null check.
		this.job = null;
		this.jobContext = null;
		this.jobDetails = jobDetails;
		this.exportLifecycle = this.nwCtx.getLifecycle();
		this.exportZone = this.nwCtx.getZone();
		this.exportTenant = this.nwCtx.getTenant();
		this.exportId = this.jobDetails.getString("nwId");
	}
	
	/**
	 * Primary driver of the export process.
	 * Sets up variables needed for the export, runs the validation code,
	 * builds a context with the export's language setting,
	 * sets up the object and output files, and runs the export from the primary BDM.
	 * 
	 * @throws NwException if the export fails
	 */
	public void executeExport() throws NwException {
	    
		//Resets the Data Framework's workflow logic block information so that it can be used appropriately by the export
		WorkflowLogicBlockUtilities.reset();
	    
		this.setJobProgress("Setting Up Export...");
		// Set before setup so that any exception leaves the status FAILED; only the end of the try
		// block sets SUCCESS.
		this.status = DataExportStatus.FAILED; // until the export reaches its end
	    // Runs before the try, so a failure here propagates without the run record error update,
	    // the NOT_EXPORTED marking or the context close below.
	    this.setupDataExportClassVariables();
	    
	    try {
	        if (this.job != null) {
	            this.job.getJobContext().setStatus(BatchJobStatus.PROCESSING);
	        }

			// Must follow setup, because the language comes from the loaded export object; every
			// later step and the finally block use this rebuilt context.
			this.nwCtx = (new NwUserContextBuilder(nwCtx.getUser()))
                    .setZone(nwCtx.getZone())
                    .setTenant(nwCtx.getTenant())
                    .setLifecycle(nwCtx.getLifecycle())
                    .setLanguage(exportObject.getExportLangauge())
					.build();
	        
	        this.debuggingLogicBlocksCheck();
			// The run record is inserted before validations, so a validation failure is written to
			// it by the catch blocks.
			this.runManager.insertRunRecord();
			this.runId = this.runManager.getRunId();
			
			this.setJobProgress("Executing Export Validations...");
			DataExportValidations.dataExportValidations(nwCtx, primaryBdm, exportObject);
	        
			// Needs the run id, so it must follow insertRunRecord.
			this.dataSource = DataExportSetup.setupDataSource(this, this.runId);
			
			this.setJobProgress("Generating Export Query...");
	        // Creating the pattern also assigns outputPrep. The pattern is closed before either
	        // catch block runs, including when record handling throws.
	        try (final DataExportQueryPattern exportQueryPattern = this.createDataExportQueryPattern()) {
	            exportQueryPattern.setupTableInfo(nwCtx, this, exportObject);
	            
	            primaryTableData = exportQueryPattern.getPrimaryTableData();
	            // Only a null result is rejected here; an empty list passes.
	            if (primaryTableData == null) {
	                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.NO_PRIMARY_TABLE_PROVIDED);
	            }
				
	            this.setJobProgress("Exporting Records...");
	            exportQueryPattern.getFetch(exportObject.getTableSchema());
	            boolean exceededRowLimit = false;
	            // The limit flag is computed before the record is handled, so the record handled
	            // on the pass where the fetched count first reaches getExportRows still goes out,
	            // and the loop ends after it.
	            while (!exceededRowLimit && exportQueryPattern.hasNext()) {
	        	    exceededRowLimit = exportQueryPattern.getRowsFetched() >= exportObject.getExportRows();
	        	    this.handleNextRecord(exportQueryPattern);
	            }
	        }
	        	
			this.runManager.updateRunExportDetails();
	        this.setJobProgress("Updating exported records...");
	        
	        // Records are marked EXPORTED only after every record was handled and the run details
	        // were saved.
	        updateRecordHandler.updateMultiTableExportedRecords(
	                nwCtx,
	                exportObject,
	                exportObject.getOldest(),
	                UpdateByRecord.UpdateTypes.EXPORTED
	            );
	        
	        this.status = DataExportStatus.SUCCESS;
	        this.setJobProgress("Export Completed.");
		} catch (final NwException ex) {
			this.setJobProgress("Export failed with an expected exception.");
		    NwServerLogger.debug(() -> "Export failed with: ", ex);
            // The primary table data and the record being processed may still be null if the
            // failure came before they were set.
            this.runManager.updateRunWithError(ex, this.primaryTableData, this.processingRecord);
            
            updateRecordHandler.updateMultiTableExportedRecords(
                	nwCtx,
                	exportObject,
                	exportObject.getOldest(),
                	UpdateByRecord.UpdateTypes.NOT_EXPORTED
                );
            
			// NwExceptions are rethrown unchanged; any other exception is wrapped below as
			// UNEXPECTED_ERROR with the original as its cause.
			throw ex;
		} catch (final Exception e) {
			this.setJobProgress("Export failed with an unexpected exception.");
	        this.runManager.updateRunWithError(e, this.primaryTableData, this.processingRecord);
	        
	        final NwSysDataExportException dataExportEx = new NwSysDataExportException(
                    e, 
                    NwSysDataExportException.ErrorCode.UNEXPECTED_ERROR, 
                    new String[0]);
		    
		    NwServerLogger.debug(() -> "Export failed with: ", e);
		    
		    updateRecordHandler.updateMultiTableExportedRecords(
                    nwCtx,
                    exportObject,
                    exportObject.getOldest(),
                    UpdateByRecord.UpdateTypes.NOT_EXPORTED
            );
            
            throw dataExportEx;
		} finally {
		    // Closes the language-specific context on both success and failure.
		    nwCtx.close();
	    }

	}
	
	/**
     * Logic that is responsible for updating all sub level pattern information.
     * After getting the next record, we then handle the processing for each of the
     * records.
     * 
     * @param exportQueryPattern
	 * @throws NwException
     */
    private void handleNextRecord(final DataExportQueryPattern exportQueryPattern) throws NwException {
        // Termination is checked once per record, so setStatus(TERMINATED) takes effect before the
        // next fetch. The NwException path then marks records NOT_EXPORTED, and the status stays
        // TERMINATED.
        if (this.status == DataExportStatus.TERMINATED) {
            throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.USER_TERMINATED);
        }

        // Process the main record.
        final DataExportResultObject recordToExport = exportQueryPattern.getNext();
        
        // Set the last processed row on the main table.
        exportQueryPattern.updateExportDriver(recordToExport, exportObject.getTableSchema(), exportQueryPattern.getRowsFetched());
        
        // Have the OutputPrep handle the rest of the processing, as this is entirely dependent on the type of file.
        this.outputPrep.processRecord(recordToExport, exportQueryPattern.getRowsFetched());
    }
	
	/**
	 * Does the initial setup and creating of the variables stored in this class
	 * @throws NwException 
	 */
	private void setupDataExportClassVariables() throws NwException {
		this.exportObject = new DataExportObject(); // stands in for a definition that cannot be loaded
		// Both objects are rebuilt below once the definition loads, so the final run manager
		// refers to the loaded export object.
		this.runManager = new DataExportRunManager(this.nwCtx, this.exportObject, this.job);
	    // jobDetails is used directly as the definition only when IsExportDoc is true and the test
	    // configuration is on; otherwise the definition is loaded by exportId.
	    if (DataUtils.getDocBool(this.jobDetails, "IsExportDoc", false) && ConfigProperties.getIsTest()) {
	    	// This is an 'in-memory' Data Export Run; not one that actually exists in the database
	        this.exportObject = DataExportObject.createDataExportObject(this.nwCtx, jobDetails);
	    } else {
	        this.exportObject = DataExportObject.createDataExportObject(
                        this.nwCtx, DataExportDbUtils.getDataExportDocById(this.nwCtx, this.exportId));     
	    }
	    
		this.runManager = new DataExportRunManager(this.nwCtx, this.exportObject, this.job);
		// Validations and the choice of query pattern both depend on this BDM.
		this.primaryBdm = DataExportUtils.getBdm(this.nwCtx, this.exportObject.getTableSchema());
		DataExportSetup.setupLogicBlockExportClassVariables(this.nwCtx, this, exportObject);
	}
	
	/**
	 * Creates the appropriate pattern used to execute the query and process the results.
	 */
	private DataExportQueryPattern createDataExportQueryPattern() {
	    
	    // An exact, case-sensitive match. Text output always uses the no-sub standard pattern,
	    // whether or not the BDM is header detail or join.
	    if (StringUtils.equals(this.exportObject.getExportFormat(), "Text")) {
	        this.outputPrep = new TXTOutputPrep(this, this.nwCtx);
	        return new DataExportStandardTableNoSubPattern(this);
	    }
	    
        // Every other format, including null, produces CSV output.
        this.outputPrep = new CSVOutputPrep(this, this.nwCtx);
	    // Check some special cases, then default to a sub-table.
	    if (this.primaryBdm.getHeaderDetail()) {
	        return this.createHeaderDetailQueryPattern();
	    } else if (this.primaryBdm.isJoin()) {
	        return new DataExportJoinPattern(this, this.primaryBdm.getJoinTables());
	    }
	    return new DataExportStandardTableSubPattern(this);
	}
	
	/**
	 * Creates the appropriate query pattern for data export of exportObjects that have header 
	 * detail tables, either a single file output or a multiple file output depending on the
	 * export's file output style.
	 * 
	 * @return DataExportQueryPattern supplying the correct header detail query.
	 */
    private DataExportQueryPattern createHeaderDetailQueryPattern() {
        // True gives one file that includes the detail schemas; false gives one file per table.
        if (this.exportObject.isDataExportFileOutputStyle()) {
            return new DataExportHeaderTableSingleFilePattern(this, this.primaryBdm.getDetailSchemaList());
        }
        return new DataExportHeaderTableMultiFilePattern(this);
    }
	
	/**
	 * Wrapper function to handle the steps needed to check and create debugging session for the logic blocks.
	 * Does nothing if there is no job context or logic block debugging is not enabled.
	 * 
	 * @throws NwException if attaching the debug handler fails.
	 */
    private void debuggingLogicBlocksCheck() throws NwException {
		if (this.jobContext != null && this.jobContext.isDebugLogicBlocks()) {
			DebugTargetHandler.attachDebugHandlerToContext(this.nwCtx, "DataExportRun", this.nwCtx.getApplication(), this.jobContext.getNwId());
		}
	}

    /**
     * @return DataExportObject of this driver's exportId.
     */
    public DataExportObject getExportObject() {
        return this.exportObject;
    }
    
    /**
     * @return DataExportStatus enum
     */
    public DataExportStatus getStatus() {
        return this.status;
    }
	
    String getExportLifecycle() {
    	return this.exportLifecycle;
    }

    String getExportZone() {
    	return this.exportZone;
    }
    
    String getExportTenant() {
    	return this.exportTenant;
    }
    
	UpdateByRecord getUpdateRecordHandler() {
		return this.updateRecordHandler;
	}
	
	Map<String, ExportBlockMapObject> getLogicBlocks() {
		return logicBlocks;
	}
	
	DataExportRunManager getRunManager() {
		return this.runManager;
	}
	
	DataSource getDataSource() {
		return this.dataSource;
	}
	
	NwContext getNwCtx() {
		return this.nwCtx;
	}
	
	BatchJob getJob() {
		return this.job;
	}
	
	BdmProcessor getPrimaryBdm() {
	    return this.primaryBdm;
	}
	
	List<TableData> getPrimaryTableData() {
	    return this.primaryTableData;
	}
	
	void setPrimaryBdm(BdmProcessor newBdm) {
		this.primaryBdm = newBdm;
	}
	
	void setStatus(DataExportStatus newStatus) {
	    this.status = newStatus;
	}
	
	void setProcessingRecord(String newProcessingRecord) {
	    this.processingRecord = newProcessingRecord;
	}
	
	/**
	 * Has no effect when the driver runs without a batch job.
	 */
	private void setJobProgress(String progress) {
		if (this.jobContext != null) {
			this.jobContext.setProgress(progress);
		}
	}
	
}
