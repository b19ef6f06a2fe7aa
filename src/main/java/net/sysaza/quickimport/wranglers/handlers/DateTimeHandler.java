/*
 * Converts a date-time field's text into the ISO form NwDateUtils.toISODateTime builds from epoch
 * milliseconds. Empty input yields null, and unparseable text fails with INVALID_DATETIME_FORMAT.
 */
package net.sysaza.quickimport.wranglers.handlers;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToTextCaster;
import net.sysaza.utilities.NwDateUtils;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DateTimeHandler implements DataHandler {
	
	private static DateTimeHandler INSTANCE;
	private final StringToTextCaster caster;
	
	private DateTimeHandler() {
		caster = StringToTextCaster.getInstance();
	}
	
	public static DateTimeHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DateTimeHandler();
		}
		return INSTANCE;
	}
	
	// Accepts month/day/year with 12-hour (AM/PM) or 24-hour times, seconds optional; parsed as UTC.
	private static final DateTimeFormatter MDY_HMS = DateTimeFormatter.ofPattern("[M/d/yyyy h[h]:mm:ss[ ]a][M/d/yyyy h[h]:mm[ ]a][M/d/yyyy H:mm:ss][M/d/yyyy H:mm]")
	    .withZone(ZoneId.of("UTC"));
	
	@Override
	public @Nullable String handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		String castValue = DataHandler.cast(field.getFieldName(), value, caster);
		
		// Missing or empty text returns null, so the field is stored empty.
		if (castValue == null) {
			return null;
		}
		
		try {
			// The text has no zone, so the formatter's UTC override supplies one: "1/2/2024 13:05"
			// becomes 2024-01-02T13:05Z before conversion to milliseconds.
			ZonedDateTime zonedDateTime = ZonedDateTime.parse(castValue, MDY_HMS);
			return NwDateUtils.toISODateTime(zonedDateTime.toInstant().toEpochMilli());
		} catch (DateTimeParseException ex) {
			throw new QuickImportException(ex, QuickImportException.ErrorCode.INVALID_DATETIME_FORMAT, castValue);
		}
	}
}
