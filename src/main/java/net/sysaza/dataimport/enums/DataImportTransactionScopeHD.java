/*
 * Header-detail transaction scope with two constants whose values equal their names. get() turns
 * null and unknown strings, such as "" or a lower-case name, into SOME_DETAILS_CAN_FAIL.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

public enum DataImportTransactionScopeHD {

	ALL_DETAILS_MUST_SUCCEED("ALL_DETAILS_MUST_SUCCEED"),
	SOME_DETAILS_CAN_FAIL("SOME_DETAILS_CAN_FAIL");


	private static final Map<String, DataImportTransactionScopeHD> ENUMS = Stream.of(DataImportTransactionScopeHD.values()).collect(Collectors.toUnmodifiableMap(DataImportTransactionScopeHD::getValue, type -> type));

	private String value;

	DataImportTransactionScopeHD(String value) {
		this.value = value;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	@NwDataEnumValueOf
	public static DataImportTransactionScopeHD get(String value) {
		// Checked first because the unmodifiable map does not accept a null lookup key. After
		// that, only the exact "ALL_DETAILS_MUST_SUCCEED" selects the stricter scope.
		if (value == null) return SOME_DETAILS_CAN_FAIL;
		return ENUMS.getOrDefault(value, SOME_DETAILS_CAN_FAIL);
	}

}
