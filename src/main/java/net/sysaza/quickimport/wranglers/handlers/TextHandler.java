/*
 * Stores a text field's value as given, with null or empty text becoming null. Any type that
 * DataHandler.get does not handle specially ends up here.
 */
package net.sysaza.quickimport.wranglers.handlers;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToTextCaster;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TextHandler implements DataHandler
{
	private static TextHandler INSTANCE;
	private final StringToTextCaster caster;
	
	private TextHandler() {
		caster = StringToTextCaster.getInstance();
	}
	
	public static TextHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TextHandler();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable String handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		String fieldName = field.getFieldName();
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		// No trimming or case change is applied, so leading and trailing spaces reach the document
		// unchanged.
		return DataHandler.cast(field.getFieldName(), value, caster);
	}
}
