package net.sysaza.dataexport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.datasource.S3DataSource;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * <code>ExportProcessSpecialTypes</code>
 * <p>
 * This is a utility class that is solely responsible for all of the special type processing.
 * That includes XREF, Images, Attachments and currency types. Any additional methods needed to
 * support this process should also be added here.
 */

class ExportProcessSpecialTypes {

	/**
	 * private constructor because this is a utility only class.
	 */
	private ExportProcessSpecialTypes() {
		
	}
	
	/**
	 * Uses the data item specific Xrefhandler to process Xrefhandlers that are
	 * added using the ExportCustomization
	 * 
	 * @param mapInfo - the mapping info for this column
	 * @param values - the value that needs to be added or replaced
	 * 
	 * @return The replacement value
	 */
	
	static Object processXref(DataExportMappingInfo mapInfo, Object values) {
		// The Xref handler works on a document, so the value is wrapped under the field name and
		// read back afterwards. The secondary item name wins when one is set.
		Document tempDoc = new Document();
		String fieldName;
		if (!StringUtils.isEmpty(mapInfo.getSecondaryDataItem())) {
			fieldName = mapInfo.getSecondaryDataItem();
		} else {
			fieldName = mapInfo.getPrimaryDataItem();
		}
		tempDoc.put(fieldName, values);
		// The handler may replace the value in place. Whatever sits under fieldName afterwards is
		// returned.
		mapInfo.getXrefHandler().process(tempDoc);
		return tempDoc.get(fieldName);
	}
	
	/**
	 * Formats a currency field into a decimal or the string value. Depending on the provided  Secondary field.
	 * 
	 * @param doc - the document item being processed
	 * @param entry - the current mapping entry being processed
	 */
	
	static Object processCurrency(Document doc, DataExportMappingInfo entry) {
		Object value = null;
		Document curVal = (Document) doc.get(entry.getPrimaryDataItem());
		if (curVal != null) {
			if (StringUtils.equals(entry.getSecondaryDataItem(), "CurrencyValue")) {
				// Currency is stored as an integer in minor units plus a decimal count. For
				// example, CurrencyValue 12345 with CurrencyDecimals 2 gives 123.45. A missing
				// value or count defaults to 0.
				long number = DataUtils.getDocGenericLongNumber(curVal, "CurrencyValue", 0L);
				BigDecimal val = new BigDecimal(number);
				int dec = curVal.getInteger("CurrencyDecimals", 0);
				value = val.movePointLeft(dec);
			} else {
				// Any secondary item other than CurrencyValue exports the currency code.
				value = curVal.getString("CurrencyCode");
			}
		}
		return value;
	}
	
	/**
	 * Copies the entry's attachments from S3 storage to the export data source.
	 * Nothing is exported when the export data source itself is S3.
	 * 
	 * @param driver - the data export driver
	 * @param doc - the entry document
	 * @param entry - the mapping info entry
	 */

	static String processAttachments(DataExportDriver driver, Document doc, Object value, DataExportMappingInfo entry) throws NwSysDataExportException {
		// The table schema is used as the S3 host and the entry's AttachmentGroupId as the root.
		String host = driver.getExportObject().getTableSchema();
		String root = doc.getString("AttachmentGroupId");

		// Nothing is copied when the export target is itself S3, or when either the host or the
		// root is missing.
		if (driver.getDataSource().getType().equals(DataSourceTypes.S3) || root == null || host == null) {
			return null;
		}
		String folder = entry.getConstantValue();
		String sequence = entry.getSecondaryDataItem();
		ArrayList<String> names = new ArrayList<>();
		Document options = new Document("DataSourceHost", host).append("DataSourceRoot", root);
		try (S3DataSource s3DataSource = new S3DataSource(driver.getNwCtx(), options)) { 
			List<NwFile> nwFiles = s3DataSource.list(); 
			// Sequence numbers start at 1 and advance once per uploaded file.
			int sequenceNumber = 1;
			s3DataSource.downloadToTemp(nwFiles);
			for (NwFile nwFile : s3DataSource.getTempFiles()) {
				if(!StringUtils.isEmpty(folder)) { // without a folder the file goes to the root
					nwFile.setDirectory(folder);
					nwFile.useDirectory(true);
				}
				// Every name starts from the column value. With NUMBER, value INV7 and a second
				// pdf file gives INV7_2.pdf. With NAME, the file's own name is appended after an
				// underscore. Any other setting uses the bare value for every file.
				String name = value.toString();
				if(StringUtils.equals(sequence, "NUMBER")) {
					name = name + "_" + sequenceNumber + "." + nwFile.getExtension();
				} else if (StringUtils.equals(sequence, "NAME")) {
					name = name + "_" + nwFile.getName();
				}
				nwFile.setName(name);
				// The upload reads the downloaded temp copy, not the S3 object.
				nwFile.setFile(nwFile.getTempFile());
				driver.getDataSource().uploadFile(nwFile, entry.isOverWrite());
				names.add(name);
				sequenceNumber++;
			}
		} catch (NwException ex) {
			NwServerLogger.info(() -> "Data Export Attachments | Error: " + ex.getMessage(), ex);
			throw new NwSysDataExportException(ex, true, NwSysDataExportException.ErrorCode.ATTACHMENT_ERROR);
		}
		// The result is a comma-separated list of the uploaded names, or an empty string when the
		// group has no files.
		return String.join(",", names);
	}

	/**
	 * Uploads an image to the export data source.
	 * Nothing is exported when the export data source is S3.
	 *
	 * @param dataSource - the data source to upload the image to
	 * @param doc - the entry document
	 * @param image - the image file enocded into a string
	 * @param entry - the mapping info entry
	 */

	static String processImage(DataSource dataSource, Document doc, Object image, DataExportMappingInfo entry) throws NwSysDataExportException {

		// Only String image values are handled, and only when a reference id names the field that
		// holds the image name.
		if (image == null || !image.getClass().equals(String.class) || entry.getReferenceId() == null) { return null; }
		if (dataSource.getType().equals(DataSourceTypes.S3)) { return null; }
		Object imageName = doc.get(entry.getReferenceId());
		NwFile tempImageFile = DataExportImageUtils.processImage((String) imageName, (String) image);
		if(tempImageFile == null){ return null; }
		/* Optional target folder */
		String folder = entry.getConstantValue();
		if(!StringUtils.isEmpty(folder)) {
			tempImageFile.setDirectory(folder);
			tempImageFile.useDirectory(true);
		}
		try {
			// Images are always uploaded with overwrite. Attachments follow the entry's overwrite
			// setting instead.
			dataSource.uploadFile(tempImageFile, true);
		} catch (NwException e) {
			throw new NwSysDataExportException(e, NwSysDataExportException.ErrorCode.IMAGE_UPLOAD_FAILURE);
		} finally {
			// The temp file is removed whether or not the upload succeeded.
			try {
				tempImageFile.delete();
			} catch (NwException e) {
				// failing to remove the temp file is ignored
			}
		}
		// The name is still readable after the temp file was deleted.
		return tempImageFile.getName();
	}
}
