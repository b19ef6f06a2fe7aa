/*
 * Contract for fields whose values come from import run state rather than from source columns,
 * plus a factory choosing the implementation from a mapping's special type. Implementations are
 * configured against a context before process adds their value to a row.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mapping.MasterMapping;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.utilities.exceptions.NwException;

public interface DataImportSystemField extends MasterMapping {

	static DataImportSystemField getSystemField(DataImportMappingsObject mapping)
			throws NwException {
		DataImportSpecialMappingType type = mapping.getSpecialType();
		switch (type) {
			case ROW_NUMBER:
				return new DataImportRowNumber(mapping);
			case RUN_NUMBER:
				return new DataImportRunNumber(mapping);
			case RUN_STATUS:
				return new DataImportRunStatus(mapping);
			case FILE_STATUS:
				return new DataImportFileStatus(mapping);
			case FILE_NAME:
				return new DataImportFileName(mapping);
		}

		// Reached for any special type outside the five handled cases; a null type instead fails
		// at the switch itself.
		throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_COMPOSITE_TYPE, type.getValue());
	}

	public void configure(DataImportContext diCtx) throws NwException;

	public void process(DataImportRow rowOut) throws NwException;

	public String getDataItemName();
}
