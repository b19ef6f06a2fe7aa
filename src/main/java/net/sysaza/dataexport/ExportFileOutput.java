package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.EXPORT_UPLOAD;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.IO_WRITE;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSource;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * This class creates a file for returning data and storing files.
 *
 */
abstract class ExportFileOutput {

  /**
   * totalSize feeds getExportRows. rowsCurrentlyExported counts rows for the row limit in
   * checkSize.
   */
  int totalSize = 0;
  int rowsCurrentlyExported = 0;
  /**
   * Incremented after each file is stored, before the next writer is created.
   */
  int fileNumber = 0;
  File tempFile;
  final LinkedHashMap<String, Integer> fileList = new LinkedHashMap<>();
  final List<NwFile> filesToExport = new LinkedList<>();
  String fileName;
  DataExportDriver exportDriver;
  DataExportObject exportObject;

  /**
   * Given tempFile and a NwContext this method parses through
   * iterator and prints every document line by line.
   *
   * @param nwCtx       the context to execute in
   * @param inDoc       the document to insert
   * @throws NwException error thrown given table or mapping has a bad configuration
   */
  abstract void process(NwContext nwCtx, Document inDoc) throws NwException;

  /**
   * Store the current file.
   *
   * @param dataSource
   * @throws NwSysDataExportException Local IO exception file cannot be found based on the fileName in the tempFile.
   */
  abstract void storeFile(DataSource dataSource) throws NwSysDataExportException;

  /**
   * Create a writer to write the lines to the temporary file.
   *
   * @throws NwSysDataExportException throws io exceptions on creating header, generating file objects
   */
  abstract void createWriter() throws NwSysDataExportException;

  /**
   * Parses information from table to create a filename for the exported file(s).
   *
   * @param inDoc
   * @param recordValue
   */
  protected void setFileName(Document inDoc, int recordValue) {
    // Only the first record names the file. If it lacks the auto-name field, the table schema is
    // used. If no automatic name is configured, fileName is left unchanged.
    if (recordValue == 1) {
      String autoNameField = exportObject.getAutomaticName();
      if (StringUtils.isNotEmpty(autoNameField)) {
        fileName = inDoc.get(autoNameField, exportObject.getTableSchema());
      }
    }
  }

  /**
   * Checks current file to see if more has to be added before given
   * the maximum file size configured either by the table for the table settings or
   * the local maximum file size
   * Creates file and continues until entire table is exported.
   *
   * @param dataSource
   * @throws NwSysDataExportException local IO exception when attempting to write the file name
   */
  protected void checkSize(DataSource dataSource) throws NwSysDataExportException {
    final int maximum;

    // Zero means no table limit. A configured size above MAX_FILE_SIZE is reduced to it, and the
    // limit is compared with the temp file's length in bytes.
    if (exportObject.getMaxFileSize() != 0) {
      maximum = Math.min(exportObject.getMaxFileSize(), DataExportConstants.MAX_FILE_SIZE);
    } else {
      maximum = DataExportConstants.MAX_FILE_SIZE;
    }

    // Rolls over when either the size or the row limit is reached.
    if (tempFile.length() >= maximum || rowsCurrentlyExported >= exportObject.getExportMaxFileRows()) {
      // The current file is stored first, then the number is bumped, then the next writer is
      // opened.
      storeFile(dataSource);
      fileNumber++;
      createWriter();
    }
  }

  void upload(@NonNull DataSource dataSource) throws NwSysDataExportException {
    Objects.requireNonNull(dataSource, "A data source must be provided for a file upload to occur.");

    // Stores the last, partly filled file so it is uploaded too.
    storeFile(dataSource);

    try {
      if (!filesToExport.isEmpty()) {
        for (NwFile aFileToExport : filesToExport) {
          dataSource.uploadFile(aFileToExport, exportObject.isExportOverwriteFileName());

          // Each file is deleted right after its upload. If an upload fails, the rest stay in
          // filesToExport for close to remove.
          deleteFile(aFileToExport.getFile());
        }
      }
    } catch (NwException ex) {
      throw new NwSysDataExportException(ex, true, EXPORT_UPLOAD,
          ex.getTranslatedMessage(exportDriver.getNwCtx().getLocale()));
    } catch (IOException ex) {
      throw new NwSysDataExportException(ex, true, IO_WRITE);
    }
  }

  /**
   * Finish removing temp file, and the stored files that were not uploaded.
   *
   * @throws IOException error deleting files
   */
  protected void close() throws IOException {
    deleteFile(tempFile);
    for (NwFile storedFile : filesToExport) {
      // Uses deleteIfExists because files already uploaded were deleted in upload.
      Files.deleteIfExists(storedFile.getFile().toPath());
    }
  }

  /**
   * Method to delete file when it is no longer needed.
   *
   * @param fileToDelete
   * @throws IOException Local IO exception unable to delete the given file.
   */
  protected void deleteFile(File fileToDelete) throws IOException {
    // A null file is only logged, but Files.delete throws when a given path does not exist.
    if (fileToDelete == null) {
      NwServerLogger.debug(() -> "Failed to find a file to delete.");
    } else {
      Files.delete(fileToDelete.toPath());
    }
  }

  /**
   * @return Returns the current list of files to send to the connector
   */
  protected LinkedHashMap<String, Integer> getFileList() {
    return fileList;
  }

  /**
   * @return Returns the total rows of the exported file(s)
   */
  protected int getExportRows() {
    return totalSize;
  }
}
