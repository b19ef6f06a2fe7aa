/*
 * Contract for converting one mapped field into its stored value, plus shared helpers. get chooses
 * a singleton handler from the field's type, and cast runs a caster while tagging any failure with
 * the field name.
 */
package net.sysaza.quickimport.wranglers.handlers;

import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.DataCaster;
import net.sysaza.quickimport.wranglers.handlers.currencyhandler.CurrencyHandler;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public interface DataHandler
{
	@Nullable Object handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier);
	
	/**
	 * The casters shown turn parse failures into QuickImportException, so rewrapping here nests
	 * VALUE_CAST_ERROR inside DATA_HANDLER_ERROR, which names the field that failed.
	 */
	public static <V, T> @Nullable V cast(@NonNull String field, @Nullable T input, @NonNull DataCaster<T, V> caster) {
		try {
			return caster.cast(input);
		} catch (QuickImportException e) {
			throw new QuickImportException(e, QuickImportException.ErrorCode.DATA_HANDLER_ERROR, field);
		}
	}
	
	public static DataHandler get(FieldInfo field)
	{
		DataItemType type = field.getFieldType();
		
		switch (type) {
			case Number:
				return NumberHandler.getInstance();
			case TrueFalse:
				return TrueFalseHandler.getInstance();
			case Date:
				return DateHandler.getInstance();
			case DateTime:
				return DateTimeHandler.getInstance();
			case Time:
				// Time fields split on isDuration: durations are read as whole numbers by
				// DurationHandler, and other times as clock text by TimeHandler.
				return field.isDuration() ? DurationHandler.getInstance() : TimeHandler.getInstance();
			case TableLookup:
				return TableLookupHandler.getInstance();
			case Currency:
				return CurrencyHandler.getInstance();
			// Any type not listed above falls back to TextHandler, which stores the text
			// unchanged.
			default:
				return TextHandler.getInstance();
		}
	}
}
