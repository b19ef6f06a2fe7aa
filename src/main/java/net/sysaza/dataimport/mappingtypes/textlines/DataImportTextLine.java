/*
 * Copies the parsed row's "_NextLine" value into the output row, under the data item name taken
 * from the mapping when the object is built.
 */
package net.sysaza.dataimport.mappingtypes.textlines;

import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;

public class DataImportTextLine {
	private String dataItemName;

	public DataImportTextLine(DataImportMappingsObject mapping) {
		this.dataItemName = mapping.getDataItemName();
	}

	public String getDataItemName() {
		return this.dataItemName;
	}

	public void process(DataImportParsedRow rowIn, DataImportRow rowOut) {
		// Every instance reads the same "_NextLine" key, so several text-line mappings on one row
		// all receive that one value.
		rowOut.addField(this.dataItemName, rowIn.get("_NextLine"));
	}
}
