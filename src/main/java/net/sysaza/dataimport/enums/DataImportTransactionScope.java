/*
 * Transaction scope constants whose stored values equal their names, parsed through a value-keyed
 * map. Null or any unknown string, including an empty one, resolves to ALL_EXCEPT_ERRORS.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

public enum DataImportTransactionScope {

	ALL_OR_NOTHING("ALL_OR_NOTHING"),
	ALL_OR_NOTHING_BY_FILE("ALL_OR_NOTHING_BY_FILE"),
	ALL_EXCEPT_ERRORS("ALL_EXCEPT_ERRORS");

	private static final Map<String, DataImportTransactionScope> ENUMS = Stream.of(DataImportTransactionScope.values()).collect(Collectors.toUnmodifiableMap(DataImportTransactionScope::getValue, type -> type));

	private String value;

	DataImportTransactionScope(String value) {
		this.value = value;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	@NwDataEnumValueOf
	public static DataImportTransactionScope get(String value) {
		// Checked first because a map from toUnmodifiableMap does not accept null as a lookup key.
		if (value == null) return ALL_EXCEPT_ERRORS;
		return ENUMS.getOrDefault(value, ALL_EXCEPT_ERRORS);
	}

}
