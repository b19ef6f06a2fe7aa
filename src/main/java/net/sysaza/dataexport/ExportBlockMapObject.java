package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * This helper class is used to get the data export table and its related logic
 * blocks from the database.
 *
 */
public class ExportBlockMapObject extends NwGenericObject {
	@NwDataField(key = "ExportTableSchema")
	private String exportTableSchema;
	@NwDataField(key = "ExportLogicBlocks")
	private String exportLogicBlocks;
	/**
	 * Carries no NwDataField key, unlike the fields above. It is set only through
	 * setLogicBlockTable.
	 */
	private String logicBlockTable;

 String getExportTableSchema() {
		return exportTableSchema;
	}

	String getExportLogicBlocks() {
		return exportLogicBlocks;
	}

	public String getLogicBlockTable() {
		return logicBlockTable;
	}

	public void setLogicBlockTable(final String logicBlockTable) {
		this.logicBlockTable = logicBlockTable;
	}
}
