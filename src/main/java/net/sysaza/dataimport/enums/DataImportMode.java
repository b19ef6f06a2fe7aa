/*
 * Import mode constants parsed from stored strings through a value-keyed map. Empty or null input
 * gives INVALID, but an unknown non-empty string defaults to INSERT. Because matching is
 * case-sensitive, "update" in lower case parses as INSERT.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

public enum DataImportMode {

	INSERT("INSERT"),
	UPDATE("UPDATE"),
	INVALID("INVALID");
	
	private static final Map<String, DataImportMode> ENUMS = Stream.of(DataImportMode.values()).collect(Collectors.toUnmodifiableMap(DataImportMode::getValue, type -> type));

	private String value;

	DataImportMode(String value) {
		this.value = value;
	}
	
	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	@NwDataEnumValueOf
	public static DataImportMode get(String value) { 
		if (StringUtils.isEmpty(value)) return INVALID;
		return ENUMS.getOrDefault(value, INSERT); 
	}	
}
