/*
 * Converts a date field's text, written month/day/year, into the form NwDateUtils.toISOSimpleDate
 * produces. Empty input yields null, and unparseable text fails with INVALID_DATE_FORMAT.
 */
package net.sysaza.quickimport.wranglers.handlers;

import java.time.LocalDate;
import java.time.ZoneId;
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

public class DateHandler implements DataHandler {
	
	private static DateHandler INSTANCE;
	private final StringToTextCaster caster;
	
	private DateHandler() {
		caster = StringToTextCaster.getInstance();
	}
	
	public static DateHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DateHandler();
		}
		return INSTANCE;
	}
	
	/**
	 * The two optional sections are tried in order. "3/5/2024" matches the first, while "3/5/24"
	 * fails the four-digit year and falls to yy, which reads it as 2024.
	 */
	private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("[M/d/yyyy][M/d/yy]")
	    .withZone(ZoneId.of("UTC"));
	
	@Override
	public @Nullable String handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		// Missing or empty text casts to null, and the field is stored as null instead of failing.
		String castValue = DataHandler.cast(field.getFieldName(), value, caster);
		
		if (castValue == null) {
			return null;
		}
		
		try {
			LocalDate date = LocalDate.parse(castValue, MDY);
			return NwDateUtils.toISOSimpleDate(date);
		} catch (DateTimeParseException ex) {
			// The error keeps the parse exception as its cause and carries the text that failed to
			// parse.
			throw new QuickImportException(ex, QuickImportException.ErrorCode.INVALID_DATE_FORMAT, castValue);
		}
	}
}
