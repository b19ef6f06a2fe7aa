package net.sysaza.dataexport;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.translationintegration.TranslatableTextObject;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.jsoup.Jsoup;

/**
 * <code>MappingInterpreter</code>
 * <p>
 * This handles interpreting the mapping info and putting that info into a
 * readable form for writing out to the export file
 * </p>
 */

class MappingInterpreter {

	final DataExportDriver exportDriver;
	final DataExportObject exportObject;

	/**
	 * Creates the mapping interpreter, pass in the export driver for convenience
	 *
	 * @param exportDriver - the driver used to read and write data to export
	 */

	MappingInterpreter(DataExportDriver exportDriver, DataExportObject exportObject) {
		this.exportDriver = exportDriver;
		this.exportObject = exportObject;
	}

	/**
	 * givens the entry document and the mapping info, retrieves the values and adds to the value list.
	 * 
	 * @param nwCtx
	 * @param valuesList
	 * @param entry
	 * @param tableLookups
	 * @param doc
	 * @throws NwException
	 */
	void createValuesList(NwContext nwCtx, List<Object> valuesList, DataExportMappingInfo entry, Map<String, Document> tableLookups, Document doc) throws NwException {
		// The main-table flag is only set for file-output-style or join exports. A combined entry
		// counts as main only when its export table is the primary BDM.
		if (exportDriver.getExportObject().isDataExportFileOutputStyle() || exportDriver.getPrimaryBdm().isJoin()) {
			if (!entry.isCombined()) {
				entry.setIsMainTable(true);
			} else {
				entry.setIsMainTable(
						StringUtils.equals(exportDriver.getPrimaryBdm().getbdmName(), entry.getExportTable()));
			}
		}
		Object value = null;
		// The branches are checked in precedence order: constant, then translatable, then object,
		// currency or table lookup, then the plain field.
		if (entry.isConstant()) {
			value = entry.getConstantValue();
		} else if (entry.isTranslatable()) {
			value = handleTranslatableObjects(entry, doc);
		} else if (entry.isObject() || entry.isCurrency() || entry.isTableLookup()) {
			if (entry.isObject()) {
				Object docValue = doc.get(entry.getPrimaryDataItem());
				// The check is for the exact Document class. Any other value type leaves the
				// column null.
				if (docValue != null && docValue.getClass() == Document.class) {
					value = ((Document) docValue).get(entry.getSecondaryDataItem());
				}
			} else if (entry.isCurrency()) {
				value = ExportProcessSpecialTypes.processCurrency(doc, entry);
			} else if (entry.isTableLookup()) {
				value = ExportProcessLookups.processTableLookup(nwCtx, exportDriver, doc, entry, tableLookups);
			}
		} else {
			value = doc.get(entry.getPrimaryDataItem());
			if (value == null) {
				// A missing nwChangeType is derived from the record's timestamps.
				if (StringUtils.equals(entry.getPrimaryDataItem(), "nwChangeType")) {
					value = getChangeLineType(doc);
				}
			}
		}
		// The order matters. Attachments and images replace the value first, list lookups then
		// apply to that result, and text handling runs last on the final value.
		value = createValuesListAttachments(value, entry, doc);
		value = createValuesListXrefOrLookup(value, entry);
		value = textHandler(value, entry);

		valuesList.add(value);
	}

	/**
	 * Handles attachments portion of value list creation
	 *
	 * @param value
	 * @param entry
	 * @param doc
	 * @throws NwSysDataExportException
	 */
	private Object createValuesListAttachments(Object value, DataExportMappingInfo entry, Document doc) throws NwSysDataExportException {
		if (entry.isAttachment()) {
			value = ExportProcessSpecialTypes.processAttachments(exportDriver, doc, value, entry);
		}
		else if (entry.isImage()) {
			value = ExportProcessSpecialTypes.processImage(exportDriver.getDataSource(), doc, value, entry);
		}
		return value;
	}

	/**
	 * Works with createValuesList to verify that either xref or list lookups
	 * are handled correctly
	 *
	 * @param value
	 * @param entry
	 * @throws NwSysDataExportException
	 */
	private Object createValuesListXrefOrLookup(Object value, DataExportMappingInfo entry) throws NwSysDataExportException {
		// A lookup runs only when the data item defines one. The xref flag selects which lookup
		// behaviour is used.
		if ((entry.isXref() || entry.isLookupDesc()) && entry.getDataDictBuilder().getHasLookup()) {
			value = ExportProcessListLookups.processLookup(exportDriver, entry, entry.isXref(), value);
		}
		return value;
	}
	
	/**
	 * Finds the type of change being made to this row or entry in a table.
	 *
	 * @param doc - the row we are pulling from
	 * @return INSERT, OR UPDATE based on the Change record made to this row
	 */

	private static String getChangeLineType(Document doc) {
		String value = doc.getString("nwChangeType");
		if (!StringUtils.isEmpty(value)) {
			return value;
		}
		// Equal timestamps, including both being absent, count as INSERT. Any difference counts as
		// UPDATE.
		if (StringUtils.equals(doc.getString("nwLastModifiedDate"), doc.getString("nwCreatedDate"))) {
			return "INSERT";
		}
		return "UPDATE";
	}

	/**
	 * Ensures that text sizes don't go above the provided limit for export file
	 *
	 * @param value - the value we are checking
	 * @param entry
	 * @return the value after being checked
	 */

	private Object textHandler(Object value, DataExportMappingInfo entry) {
		// A limit of 0 or below disables truncation. With limit 5, "abcdefgh" becomes "abcde".
		int sizeLimit = exportObject.getExportTextLimit();
		if (value != null && sizeLimit > 0 && value.getClass() == String.class
				&& ((String) value).length() > sizeLimit) {
			value = ((String) value).substring(0, sizeLimit);
		}
		if (exportObject.isExportArea()) {
			// HTML is stripped after truncation, so the exported text can end up shorter than the
			// limit.
			if (entry.isTextEditor() && value != null && value.getClass() == String.class) {
				value = Jsoup.parse((String) value).text();
			}
		}
		
		if(value instanceof Double) {
			// Doubles are written without grouping or exponent, with at least two decimals. For
			// example, 3.0 becomes "3.00", 1.23456 stays "1.23456" and 1E10 becomes
			// "10000000000.00".
			DecimalFormat doubleFormat = new DecimalFormat("0");
			doubleFormat.setMaximumFractionDigits(999);
			doubleFormat.setMinimumFractionDigits(2);
			value = doubleFormat.format(value);
		}
		return value;
	}

	/**
	 * Handles retrieving the translated value for export files while interpreting
	 * mappings for translatable values
	 * @param mappingEntry - the mapping info for this field(dataItem)
	 * @param entryToHandle - the document that we need to retrieve this translatable field value from
	 * @throws NwSysDataUtilsException
	 */
	private static String handleTranslatableObjects(DataExportMappingInfo mappingEntry, Document entryToHandle)
			throws NwSysDataUtilsException {
		Object translatedDocument = entryToHandle.get(mappingEntry.getPrimaryDataItem());
		if (translatedDocument != null) {
			// A Document is read as a translation object, a plain String is returned unchanged,
			// and any other type gives null.
			if (translatedDocument instanceof Document) {
				TranslatableTextObject translationObject = NwDataUtils
						.documentToObject(TranslatableTextObject.class, (Document) translatedDocument);
				return translationObject.getTranslationValue();
			} else if (translatedDocument instanceof String) {
				return (String) translatedDocument;
			}
		}
		return null;
	}
}
