package net.sysaza.dataexport;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

/**
 * <code>FileOutputPrep</code>
 * <p>
 * Abstract class that contains all the methods required to format header and detail table data into
 * header and detail column lists.
 * </p>
 */

abstract class FileOutputPrep {
	
	/**
	 * Both fields are set once in the constructor and shared with subclasses.
	 */
	NwContext nwCtx;
	DataExportDriver driver;
	
	/**
	 * Constructs the data export file output driver
	 * 
	 * @param driver - the data export driver
	 */
	
	protected FileOutputPrep(DataExportDriver driver, NwContext nwCtx) {
		this.driver = driver;
		this.nwCtx = nwCtx;
	}
	
	/**
	 * Processes an object retreived from the database
	 * 
	 * @param resultObject - A pack of documents data export uses to write to files
	 * @param recordIndex - The pointer for how many documents we have already processed
	 */
	
	abstract void processRecord(DataExportResultObject resultObject, int recordIndex) throws NwException;
}
