package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * A single filter entry of a data export.
 */
public class DataExportFilterObject extends NwGenericObject {

	public DataExportFilterObject() {
	}

	/**
	 * Sub key and table to filter on stay null here. A filter entry created empty groups under And
	 * with EQ.
	 */
	DataExportFilterObject(String exportQueryGroup, String exportKey, String exportOp, String exportFromValue) {
		this.exportQueryGroup = exportQueryGroup;
		this.exportKey = exportKey;
		this.exportOp = exportOp;
		this.exportFromValue = exportFromValue;
	}

	/** The query grouping the field should be under: And or Or */
	@NwDataField(key="ExportQueryGroup")
	private String exportQueryGroup = "And";
	/** The field to be used in the filter */
	@NwDataField(key="ExportKey")
	private String exportKey;
	/** The sub field to be used in the filter */
	@NwDataField(key="ExportSubKey")
	private String exportSubKey = null;
	/** The operator to be used in the filter gt lt etc */
	@NwDataField(key="ExportOp")
	private String exportOp = "EQ";
	/** The value to be used in the filter */
	@NwDataField(key="ExportFromValue")
	private String exportFromValue;
	/** The table to put the generic field to query over */
	@NwDataField(key="DataExportTableToFilterOn")
	private String tableToFilterOn;

	String getExportQueryGroup() {
		return exportQueryGroup;
	}

	String getExportKey() {
		return exportKey;
	}

	String getExportSubKey() {
		return exportSubKey;
	}

	String getExportOp() {
		return exportOp;
	}

	String getExportFromValue() {
		return exportFromValue;
	}

	String getTableToFilterOn() {
		return tableToFilterOn;
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	DataExportFilterObject setTableToFilterOn(String tableToFilterOn) {
		this.tableToFilterOn = tableToFilterOn;
		return this;
	}
}
