/*
 * Keeps per-file progress for one import file: a staged row position, imported and failed row
 * counts, and a job status. DataImportRun feeds it row by row and adds its counts to the run
 * totals when the file closes.
 */
package net.sysaza.dataimport.run;

import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.utilities.NwFile;

public class DataImportFile {

    private NwFile file;
    private String currentName;
    
    private DataImportJobStatus fileStatus = DataImportJobStatus.UNINITIALIZED;
    /**
     * Advanced only by stageNextRow, independently of the imported and failed counts.
     */
    private int currentRow = 0;
    private int rowsFailed = 0;
    private int rowsImported = 0;

    public DataImportFile() {
        //Default Constructor
    }

    public DataImportFile(NwFile file) {
        this.currentName = file.getName();
        this.file = file;
    }

    public void stageNextRow() {
        currentRow++;
    }

    public void incrementRowStatus(boolean failed) {
        incrementRowStatus(failed, 1);
    }

    /**
     * Negative increments are allowed and move counts back, which the header-detail rollback in
     * DataImportRun relies on.
     */
    public void incrementRowStatus(boolean failed, int increment) {
        if (failed) {
            rowsFailed += increment;
        } else {
            rowsImported += increment;
        }
    }

    public void setFileStatus(DataImportJobStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    /**
     * Reclassifies every imported row as failed; for example, 7 imported and 3 failed become 0
     * imported and 10 failed.
     */
    public void fail(){
        rowsFailed += rowsImported;
        rowsImported = 0;
        setFileStatus(DataImportJobStatus.FAILED);
    }
    
    public int getRowsFailed() {
        return rowsFailed;
    }

    public int getRowsImported() {
        return rowsImported;
    }
    
    public int getCurrentRow(){
        return currentRow;
    }
    
    public DataImportJobStatus getFileStatus(){
        return fileStatus;
    }
    
    public NwFile getNwFile() {
        return file;
    }

    public String getCurrentName() {
        return currentName;
    }
}
