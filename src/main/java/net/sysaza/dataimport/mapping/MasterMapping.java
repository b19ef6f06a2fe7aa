package net.sysaza.dataimport.mapping;

import net.sysaza.dataimport.processors.DataImportParsedRow;

import org.bson.Document;

public interface  MasterMapping {

	/**
	 * Map field to a document from a data row.
	 *
	 * @param row source row data
	 * @param doc destination document
	 */
	void mapToDocument(DataImportParsedRow row, Document doc);

	/**
	 * Writes the mapped value from doc back into row under the given column index.
	 */
	void mapToRow(DataImportParsedRow row, String index, Document doc);
}
