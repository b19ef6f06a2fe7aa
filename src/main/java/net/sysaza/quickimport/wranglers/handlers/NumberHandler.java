/*
 * Reads a number field as a Double through the shared caster. Empty text gives null, and text that
 * Double.parseDouble rejects fails as DATA_HANDLER_ERROR naming the field.
 */
package net.sysaza.quickimport.wranglers.handlers;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToDoubleCaster;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NumberHandler implements DataHandler
{
	private static NumberHandler INSTANCE;
	private final StringToDoubleCaster caster;
	
	private NumberHandler() {
		caster = StringToDoubleCaster.getInstance();
	}
	
	public static NumberHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NumberHandler();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable Double handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		// Whole numbers come back as doubles too: "42" is stored as 42.0, and "1e3" as 1000.0.
		return DataHandler.cast(field.getFieldName(), value, caster);
	}
}
