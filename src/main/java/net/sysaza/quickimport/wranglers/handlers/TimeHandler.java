/*
 * Converts a clock time written in 12-hour form into milliseconds since midnight. Empty input
 * gives null, and text that matches none of the accepted shapes fails with INVALID_TIME_FORMAT.
 */
package net.sysaza.quickimport.wranglers.handlers;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToTextCaster;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TimeHandler implements DataHandler {
	
	private static TimeHandler INSTANCE;
	private final StringToTextCaster caster;
	
	private TimeHandler() {
		caster = StringToTextCaster.getInstance();
	}
	
	public static TimeHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TimeHandler();
		}
		return INSTANCE;
	}
	
	// 12-hour times with AM/PM; minutes and seconds optional.
	private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("[h[h]:mm:ss a][h[h]:mm a][h[h] a]");
	
	@Override
	public @Nullable Long handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		String castValue = DataHandler.cast(field.getFieldName(), value, caster);
		
		// Missing or empty text is stored as null rather than parsed.
		if (castValue == null) {
			return null;
		}
		
		try {
			// Upper-casing lets "1:30 pm" match, since this formatter compares the AM/PM marker
			// case-sensitively.
			LocalTime localTime = LocalTime.parse(StringUtils.upperCase(castValue), HMS);
			// The result is seconds of the day times 1000: "1:30 PM" is 13:30:00, or 48600
			// seconds, so 48600000 is returned; the long multiplier keeps the product in long
			// arithmetic.
			return localTime.toSecondOfDay() * 1000L;
		} catch (DateTimeParseException ex) {
			throw new QuickImportException(ex, QuickImportException.ErrorCode.INVALID_TIME_FORMAT, castValue);
		}
	}
	
}
