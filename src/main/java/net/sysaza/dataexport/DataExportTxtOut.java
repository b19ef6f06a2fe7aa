/*
 * Writes each exported document as one line of a temporary text file, taking the line from the
 * document field named by the export's final text output setting. The writer is opened in the
 * constructor. storeFile closes it and records the finished temp file under its output name with
 * its row count.
 */
package net.sysaza.dataexport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSource;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwFile;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

class DataExportTxtOut extends ExportFileOutput {
	private String directory;
	private BufferedWriter txtWriter = null;
	private final long jobId;

	DataExportTxtOut(DataExportDriver driver, DataExportObject exportObject, String table, String fileNameIn)
			throws NwSysDataExportException {
		super();
		this.exportObject = exportObject;
		jobId = driver.getRunManager().getExportRunId();
		this.fileName = fileNameIn;
		this.directory = exportObject.getExportDefinedDirectory();
		this.exportDriver = driver;
		// An empty file name falls back to the table name.
		if (StringUtils.isEmpty(fileName)) {
			this.fileName = table;
		}
		this.createWriter();
	}

	@Override
	void process(final NwContext nwCtx, final Document doc) throws NwSysDataExportException {
		// Both counters rise before the reference field is checked or the line is written.
		rowsCurrentlyExported++;
		totalSize++;

		try {
			final String referenceField = exportObject.getFinalTextOutput();

			if (referenceField == null) {
				throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.FINAL_TEXT_FIELD_EMPTY);
			}

			final String lineToWrite = doc.getString(referenceField);

			txtWriter.write(lineToWrite + "\n");
			// Flushing after each line means the temp file on disk holds every row written so far.
			txtWriter.flush();

		} catch (IOException ex) {
			throw new NwSysDataExportException(ex, true, NwSysDataExportException.ErrorCode.IO_WRITE);
		}

		checkSize(this.exportDriver.getDataSource());
	}

	@Override
	void storeFile(@NonNull DataSource dataSource) throws NwSysDataExportException {
		Objects.requireNonNull(dataSource, "A data source must be provided for a file upload to occur.");

		try {
			if (txtWriter != null) {
				txtWriter.flush();
			}

			// A temp file with nothing in it is closed without being added to filesToExport or
			// fileList, and rowsCurrentlyExported is left as it is.
			if (tempFile.length() == 0) {
				txtWriter.close();
				return;
			}

			if (StringUtils.isEmpty(directory)) {
				directory = exportObject.getExportName();
			}

			// The output name depends on fileNumber, so each stored part gets its own name, and
			// that part's row count is recorded under it.
			String fileNameOut = DataExportNameModule.getExportName(exportObject, fileName, fileNumber);

			filesToExport.add(new NwFile.NwFileBuilder() //
					.setName(fileNameOut).setFile(tempFile).setSize((int) tempFile.length()).build());
			fileList.put(fileNameOut, rowsCurrentlyExported);

			if (txtWriter != null) {
				txtWriter.close();
			}

			// After this reset, process needs a new writer from createWriter before it can write
			// more rows.
			rowsCurrentlyExported = 0;
			tempFile = null;

		} catch (IOException ex) {
			throw new NwSysDataExportException(ex, true, NwSysDataExportException.ErrorCode.IO_WRITE);
		}
	}

	@Override
	void createWriter() throws NwSysDataExportException {
		try {
			// The temp file prefix joins the file name and the job id, e.g. Orders_42, and the
			// export file type is the suffix.
			tempFile = File.createTempFile(fileName + "_" + jobId, exportObject.getDataExportFileType());
			txtWriter = new BufferedWriter(new FileWriter(tempFile));
		} catch (IOException ex) {
			throw new NwSysDataExportException(ex, true, NwSysDataExportException.ErrorCode.IO_INIT);
		}
	}
}
