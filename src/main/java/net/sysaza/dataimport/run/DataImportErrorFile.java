/*
 * Collects error messages for one import file in a temporary CSV and uploads it as attachments
 * once that file is done. One instance is reused across files: newFile closes and deletes the
 * previous temp CSV before creating the next one. So uploadFileOfErrors must run for each file
 * before the following newFile call. close releases the writers and deletes the temp file.
 */
package net.sysaza.dataimport.run;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;

public class DataImportErrorFile implements AutoCloseable {

    /**
     * This is set once per instance, so every file uploaded by the same instance carries the same
     * stamp in its external name.
     */
    private final String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
    private File errorFile;
    private String fileName;
    private BufferedWriter writer;
    private CSVPrinter csvPrinter;
    /**
     * Guards write, so messages that arrive before newFile or after close are dropped instead of
     * failing.
     */
    private boolean open;

    public void newFile(String fileName) throws NwException {
        this.fileName = fileName;
        try {
            close();
            errorFile =  File.createTempFile("import_errors", ".csv");
            writer = Files.newBufferedWriter(errorFile.toPath());
            csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT);
            open = true;
        } catch (IOException ex) {
            throw new NwSysDataImportsProcessException(ex, true,
                    NwSysDataImportsProcessException.ErrorCode.FAILED_TO_CREATE_ERROR_FILE);
        }
    }

    void write(String message) throws NwException {
        if(!open) return;
        try {
            // Each message becomes one CSV record with a single field, so commas or quotes inside
            // it are escaped by the format. Flushing on every write keeps errorFile.length()
            // accurate for the emptiness check in uploadFileOfErrors.
            csvPrinter.printRecord(message);
            csvPrinter.flush();
        } catch(FileNotFoundException ex) {
            throw new NwSysDataImportsProcessException(ex, true,
                    NwSysDataImportsProcessException.ErrorCode.ERROR_FILE_NO_LONGER_EXISTS);
        } catch(IOException ex){
            throw new NwSysDataImportsProcessException(ex, true,
                    NwSysDataImportsProcessException.ErrorCode.COULD_NOT_WRITE_TO_ERROR_FILE);
        }
    }

    void uploadFileOfErrors(NwContext nwCtx, DataImportRun run, DataSource importDataSource) throws NwException {
        // A file that received no writes is not uploaded at all.
        if(errorFile.length() == 0) return;
        
        // Both NwFile objects wrap the same temp file and differ only in name; this timestamped
        // one is meant for the import's own data source.
        NwFile externalError = new NwFile.NwFileBuilder()
                .setName("errors_" + timeStamp + "_" + fileName)
                .setFile(errorFile)
                .setSize((int) errorFile.length())
                .build();

        NwFile runError = new NwFile.NwFileBuilder()
                .setName("errors_" + fileName)
                .setFile(errorFile)
                .setSize((int) errorFile.length())
                .build();

        Document runParams = new Document()
                .append("DataSourceType", DataSourceTypes.S3.toString())
                .append("AttachmentGroupId", run.getRunId())
                .append("TableSchema", "DataImportRuns");

        // The run copy is uploaded first, to an S3 data source keyed by the run id. The external
        // copy is added only when the import source is not S3, so an S3 import gets a single
        // upload.
        try(DataSource runDataSource = DataSourceFactory.getDataSource(nwCtx, runParams)){
            runDataSource.uploadFile(runError, false);
            if(!importDataSource.getType().equals(DataSourceTypes.S3)) {
                importDataSource.uploadFile(externalError, false);
            }
        } catch (NwException ex) {
            throw new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.FAILED_TO_UPLOAD_ERROR_REPORT);
        }
    }
    
    @Override
    public void close() throws NwException {
        // Cleared first so that later writes are ignored even if closing below throws.
        open = false;
        try {
            if(writer != null) writer.close();
            if(csvPrinter != null) csvPrinter.close();
            if(errorFile != null && errorFile.exists()) {
                Files.delete(errorFile.toPath());
            }
        } catch (IOException ex) {
            throw new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.FAILED_TO_CLOSE_TEMP_FILE, "Error File");
        }
    }
}
