/*
 * Writes the import run's overall status value into a data item on each outgoing row and on
 * documents, and reads it back as a string. configure resolves the data item, stores the run and
 * registers this field as a final mapping. The status is read from the run on every call, so each
 * row reflects the status at the moment it is written.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.run.DataImportRun;

import org.bson.Document;

public class DataImportRunStatus implements DataImportSystemField {

	private DataImportMappingsObject mapping;
	private DataImportRun importRun;
	private String dataItemName;

	public DataImportRunStatus(DataImportMappingsObject mapping) {
		this.mapping = mapping;
		this.dataItemName = mapping.getDataItemName();
	}

	public DataImportRunStatus(String dataItemName) {
		// A constant-type mapping with no header lets configure find the data item by name only.
		this.mapping = new DataImportMappingsObject(null, dataItemName, DataImportHeaderType.CONSTANT);
		this.dataItemName = dataItemName;
	}

	@Override
	public void mapToRow(DataImportParsedRow row, String index, Document doc) {
		row.put(index, doc.getString(this.dataItemName));
	}

	@Override
	public void configure(DataImportContext diCtx) {
		mapping.setDataItem(diCtx.getDataItem(this.mapping.getDataItemName()));
		this.importRun = diCtx.getImportRun();

		diCtx.addFinalMapping(this);
	}

	@Override
	public void process(DataImportRow rowOut) {
		rowOut.addField(this.dataItemName, this.importRun.getRunStatus().getValue());
	}

	@Override
	public void mapToDocument(DataImportParsedRow row, Document doc) {
		doc.put(this.dataItemName, this.importRun.getRunStatus().getValue());
	}

	@Override
	public String getDataItemName() {
		return this.dataItemName;
	}

}
