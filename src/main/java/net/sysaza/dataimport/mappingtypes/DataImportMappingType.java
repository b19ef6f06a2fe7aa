/*
 * Defines the lifecycle that one kind of import column mapping follows: preSetup hands it the
 * context and master index, isType and add let it claim mappings, postSetup finalises it, and
 * process turns each parsed input row into output.
 */
package net.sysaza.dataimport.mappingtypes;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.utilities.exceptions.NwException;

public interface DataImportMappingType {
	void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex);

	boolean isType(DataImportMappingsObject mapping) throws NwException;

	boolean add(
			DataImportMappingsObject mapping,
			DataImportParsedRow headerRow,
			DataImportMappingIndex mappingIndex
	) throws NwException;

	void postSetup() throws NwException;

	void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException;
}
