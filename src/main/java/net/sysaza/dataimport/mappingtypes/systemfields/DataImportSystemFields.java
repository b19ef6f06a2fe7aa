/*
 * Collects the system fields of an import, both those named in mappings and up to four added
 * automatically when the context defines data items with fixed names. preSetup must come first,
 * since add and postSetup use the stored context and master index. postSetup adds the automatic
 * fields and then configures every collected field; process asks each one to add its value to the
 * output row.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.utilities.exceptions.NwException;

public class DataImportSystemFields implements DataImportMappingType {

	private static EnumSet<DataImportSpecialMappingType> types = EnumSet.of(
			DataImportSpecialMappingType.RUN_NUMBER,
			DataImportSpecialMappingType.ROW_NUMBER,
			DataImportSpecialMappingType.RUN_STATUS,
			DataImportSpecialMappingType.FILE_STATUS,
			DataImportSpecialMappingType.FILE_NAME);

	private DataImportContext config;
	private MasterMappingIndex masterIndex;
	/**
	 * Keyed by data item name, so a later field for the same name replaces the earlier one.
	 */
	private Map<String, DataImportSystemField> systemFields = new HashMap<>();

	@Override
	public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
		this.config = diCtx;
		this.masterIndex = masterIndex;
	}

	@Override
	public void postSetup() throws NwException {
		// Each automatic field is added only when the context has a data item with that exact
		// name.
		if (config.getDataItem("DataImportRunNumber") != null) {
			add(new DataImportRunNumber("DataImportRunNumber"));
		}
		if (config.getDataItem("nwImportRunNumber") != null) {
			add(new DataImportRunNumber("nwImportRunNumber"));
		}
		if (config.getDataItem("nwImportRowNumber") != null) {
			add(new DataImportRowNumber("nwImportRowNumber"));
		}
		if (config.getDataItem("DataImportProcessStatus") != null) {
			add(new DataImportRunStatus("DataImportProcessStatus"));
		}

		// Configuring after all adds sets up mapped and automatic fields together; a row or run
		// number field with an unsupported data item type throws here.
		for (DataImportSystemField field : this.systemFields.values()) {
			field.configure(this.config);
		}
	}

	@Override
	public boolean add(DataImportMappingsObject mapping, DataImportParsedRow headerRow, DataImportMappingIndex mappingIndex)
			throws NwException {

		if (!isType(mapping)) {
			return false;
		}

		DataImportSystemField systemField = DataImportSystemField.getSystemField(mapping);

		add(systemField);

		return true;
	}

	/**
	 * Registers the field locally and in the master index under its data item name, with null for
	 * the other two keys.
	 */
	private void add(DataImportSystemField systemField) {
		this.systemFields.put(systemField.getDataItemName(), systemField);
		this.masterIndex.put(null, null, systemField.getDataItemName(), systemField);
	}

	@Override
	public void process(DataImportParsedRow rowIn, DataImportRow rowOut)
			throws NwException {

		for (DataImportSystemField systemField : this.systemFields.values()) {
			systemField.process(rowOut);
		}
	}

	@Override
	public boolean isType(DataImportMappingsObject mapping) {
		return types.contains(mapping.getSpecialType());
	}

}
