/*
 * Contract for multi-part mapping types: each mapped column is passed to addPart, postSetup then
 * validates the collected parts, and process runs once per row. get chooses the implementation
 * from the mapping's special type.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.INVALID_COMPOSITE_TYPE;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.utilities.exceptions.NwException;

public interface DataImportComposite {

	static DataImportComposite get(final DataImportMappingsObject mapping) throws NwException {
		final DataImportSpecialMappingType type = mapping.getSpecialType();
		return switch(type) {
			case CURRENCY -> new DataImportCurrency(mapping.getDataItemName());
			case NAME -> new DataImportName(mapping.getDataItemName());
			case ADDRESS -> new DataImportAddress(mapping.getDataItemName());
			// Special types other than the three composite kinds are rejected as configuration
			// errors.
			default -> throw new NwSysDataImportsConfigException(INVALID_COMPOSITE_TYPE, type.getValue());
		};
	}

	void postSetup(DataImportContext diCtx) throws NwException;

	void addPart(DataImportCompositePart part) throws NwException;

	/**
	 * Implementations override this to report that they were disabled during setup.
	 */
	default boolean skip() { return false; }

	void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException;
}
