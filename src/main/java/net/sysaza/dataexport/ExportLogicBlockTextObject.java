package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * This helper Class contains the Logic Block Property for exporting by Logic Blocks
 *
 */
public class ExportLogicBlockTextObject extends NwGenericObject {

	@NwDataField(key = "FormattingLogicBlock")
	private String formattingLogicBlock;

	@NwDataField(key = "TextOutputField")
	private String textOutputField;

	/**
	 * Carries no NwDataField key. It is set only through setLbTable.
	 */
	private String lbTable;

	/**
	 *
	 * @return The needed formatting logic block
	 */
	 String getFormattingLogicBlock() {
		return formattingLogicBlock;
	}

	public void setLbTable(final String lbTable) {
		this.lbTable = lbTable;
	}

	public String getLbTable() {
		return lbTable;
	}
}
