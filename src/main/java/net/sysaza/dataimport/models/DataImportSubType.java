/*
 * Lets a type expose its special mapping subtype as a SubType value.
 */
package net.sysaza.dataimport.models;

import net.sysaza.dataimport.enums.specialmappingsubtypes.SubType;

public interface DataImportSubType {
	public abstract SubType getSpecialSubType();
}
