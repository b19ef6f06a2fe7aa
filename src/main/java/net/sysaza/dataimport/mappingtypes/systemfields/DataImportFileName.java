/*
 * Writes the name of the file the import run is currently on into a fixed data item, on outgoing
 * rows and on documents, and reads it back as a string. configure stores the run, so process and
 * mapToDocument need it to have been called first.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.run.DataImportRun;

import org.bson.Document;

public class DataImportFileName implements DataImportSystemField {

	private DataImportRun importRun;
	private String dataItemName;

	public DataImportFileName(DataImportMappingsObject mapping) {
		this.dataItemName = mapping.getDataItemName();
	}

	@Override
	public void configure(DataImportContext config) {
		this.importRun = config.getImportRun();

		config.addFinalMapping(this);
	}

	@Override
	public void process(DataImportRow rowOut) {
		// The file name is read from the run at call time, so each row gets the file the run is on
		// when that row is processed.
		rowOut.addField(this.dataItemName, this.importRun.getCurrentFileName());
	}

	@Override
	public void mapToDocument(DataImportParsedRow row, Document doc) {
		doc.put(this.dataItemName, this.importRun.getCurrentFileName());
	}

	@Override
	public void mapToRow(DataImportParsedRow row, String index, Document doc) {
		row.put(index, doc.getString(this.dataItemName));
	}

	@Override
	public String getDataItemName() {
		return this.dataItemName;
	}

}
