/*
 * Carries a data export's workflow state, stored under the ExportWorkflowState key.
 */
package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

/**
 * This class contains just the data export workflow state object.
 *
 */
public class DataExportWFObject extends NwGenericObject {
	@NwDataField(key = "ExportWorkflowState")
	private String exportWorkflowState;

	public DataExportWFObject() {
		super();
	}

	/**
	 * Sets the state directly; the no-argument constructor leaves it null.
	 */
	public DataExportWFObject(final String workflowState) {
		this.exportWorkflowState = workflowState;
	}

	String getExportWorkflowState() {
		return exportWorkflowState;
	}
}
