/*
 * Converts between header-type constants and their display strings through one map built at class
 * load. Both empty and unrecognized strings resolve to INVALID.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

public enum DataImportHeaderType {

	HEADER(     "Header Name"),
	COLUMN(     "Column"),
	CONSTANT(   "Constant"),
	DEPENDENT(  "Dependent"),
	TEXT_LINE(  "Text Line"), 
	INVALID(    "INVALID");

	private String value;

	/**
	 * Keys are display strings such as "Header Name", not constant names, so callers must pass
	 * those exact strings. Two constants with the same string would make class initialization
	 * fail.
	 */
	private static final Map<String, DataImportHeaderType> ENUM = Stream.of(DataImportHeaderType.values()).collect(Collectors.toUnmodifiableMap(DataImportHeaderType::getValue, type -> type));


	DataImportHeaderType(String value) {
		this.value = value;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	@NwDataEnumValueOf
	public static DataImportHeaderType get(String value) { 
		if (StringUtils.isEmpty(value)) return INVALID;
		return ENUM.getOrDefault(value, INVALID); 
	}	

}
