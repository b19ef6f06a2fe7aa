/*
 * Job status constants with stored string values, parsed by get() and converted to the batch
 * NotificationStatus by toNotificationStatus(). Empty or unknown input parses as UNINITIALIZED
 * rather than INVALID.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.batch.NotificationStatus;
import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

public enum DataImportJobStatus
{

	UNINITIALIZED("Uninitialized"),
	FAILED(       "Failed"),
	PROCESSING(   "Processing"),
	SUCCESS(      "Success"),
	WITH_ERRORS(  "WithErrors"),
	TO_MANY_ERRORS(    "ToManyErrors"),
	INVALID(   "Invalid");

	private String value;
	private static final Map<String, DataImportJobStatus> ENUMS = Stream.of(DataImportJobStatus.values()).collect(Collectors.toUnmodifiableMap(DataImportJobStatus::getValue, type -> type));

	DataImportJobStatus(String value) {
		this.value = value;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	@NwDataEnumValueOf
	public static DataImportJobStatus get(String value) {
		// "Unknown" gives UNINITIALIZED. Only the exact string "Invalid" gives INVALID.
		if (StringUtils.isEmpty(value)) return UNINITIALIZED;
		return ENUMS.getOrDefault(value, UNINITIALIZED);
	}

	public NotificationStatus toNotificationStatus() {

		// UNINITIALIZED and PROCESSING fall through to SUCCESS, and WITH_ERRORS gives WARNING.
		// FAILED, TO_MANY_ERRORS and INVALID reach default and give FAILED, as would a constant
		// added later without its own case.
		switch (this)
		{
		  case UNINITIALIZED:
		  case PROCESSING   :
		  case SUCCESS    : return NotificationStatus.SUCCESS;
		  case WITH_ERRORS: return NotificationStatus.WARNING;
		  default         : return NotificationStatus.FAILED;
		}
	
	}

}
