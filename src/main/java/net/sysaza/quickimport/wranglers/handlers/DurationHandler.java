/*
 * Reads a duration field as a whole number through the shared Long caster, returning null for
 * empty input; no scaling is applied to the value.
 */
package net.sysaza.quickimport.wranglers.handlers;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToLongCaster;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DurationHandler implements DataHandler {
	
	private static DurationHandler INSTANCE;
	private final StringToLongCaster caster;
	
	private DurationHandler() {
		caster = StringToLongCaster.getInstance();
	}
	
	public static DurationHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DurationHandler();
		}
		return INSTANCE;
	}
	
	
	
	@Override
	public @Nullable Long handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		
		try {
			// This calls the caster directly rather than DataHandler.cast. A bad value such as
			// "1.5" therefore reaches the caller as INVALID_DURATION_FORMAT with the raw text,
			// wrapping the VALUE_CAST_ERROR.
			return caster.cast(value);
		} catch (QuickImportException ex) {
			throw new QuickImportException(ex, QuickImportException.ErrorCode.INVALID_DURATION_FORMAT, value);
		}
	}
}
