/*
 * Logic block process phases parsed from stored strings through a value-keyed map built at class
 * load.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

public enum LogicBlockProcessType {

	PRE_PROCESS( "PRE_PROCESS"),
	POST_PROCESS("POST_PROCESS"),
	POST_FILE(   "POST_FILE"),
	INVALID(     "INVALID");
	
	private String value;

	private static final Map<String, LogicBlockProcessType> ENUMS = Stream.of(LogicBlockProcessType.values()).collect(Collectors.toUnmodifiableMap(LogicBlockProcessType::getValue, type -> type));

	LogicBlockProcessType(String value) {
		this.value = value;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}
	
	@NwDataEnumValueOf
	public static LogicBlockProcessType get(String value) { 
		if (StringUtils.isEmpty(value)) return INVALID;
		// Empty or null gives INVALID, but an unknown non-empty string such as "PRE" defaults to
		// POST_PROCESS. Apart from empty input, only the exact string "INVALID" parses to INVALID.
		return ENUMS.getOrDefault(value, POST_PROCESS); 
	}

}
