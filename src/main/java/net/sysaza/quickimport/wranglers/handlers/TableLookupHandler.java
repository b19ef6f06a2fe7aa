/*
 * Resolves a lookup field to the id of a record in a related table. The field's text is cast to
 * the search field's type, used as a one-key query through the operation supplier, and the found
 * record's getNwId is stored. Empty input skips the query and gives null, while no match fails
 * with LOOKUP_FOUND_NO_RECORD.
 */
package net.sysaza.quickimport.wranglers.handlers;

import java.util.Objects;

import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableLookupFieldInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.DataCaster;
import net.sysaza.quickimport.wranglers.casters.StringToDoubleCaster;
import net.sysaza.quickimport.wranglers.casters.StringToTextCaster;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TableLookupHandler implements DataHandler
{
	private static TableLookupHandler INSTANCE;
	
	private TableLookupHandler() {
		// no-op
	}
	
	public static TableLookupHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TableLookupHandler();
		}
		return INSTANCE;
	}
	
	
	@Override
	public @Nullable String handle(@NonNull FieldInfo field, @NonNull MappedOutput data, @Nullable SupplierService supplier) {
		// The supplier is required here, unlike in the other handlers, because the query runs
		// through it.
		Objects.requireNonNull(supplier, "Operation Supplier cannot be null for TableLookupHandler.");
		
		String fieldName = field.getFieldName();
		TableLookupFieldInfo lookup = field.getTableLookupInfo();
		
		// A lookup field without lookup metadata cannot be resolved, so it fails before any value
		// is read.
		if (lookup == null) {
			throw new QuickImportException(QuickImportException.ErrorCode.MISSING_LOOKUP_INFO, fieldName);
		}
		
		FieldInfo primarySearchField = lookup.getPrimarySearchField();
		String queryField;
		
		// Name search fields are queried under a key derived from the field name rather than under
		// the name itself.
		if (primarySearchField.getFieldType() == DataItemType.Name) {
			queryField = "$ex_" + primarySearchField.getFieldName() + ":NameNameInverted";
		} else {
			queryField = primarySearchField.getFieldName();
		}
		
		MappedOutputValue output = data.getStrict(fieldName);
		String value = output.get(fieldName);
		// The value is cast to match the search field, so a Number search field turns "42" into
		// 42.0 in the query.
		Document query = new Document(queryField, DataHandler.cast(field.getFieldName(), value, getCaster(primarySearchField)));
		
		// The single query value is null exactly when the input was null or empty; the field is
		// then stored as null with no lookup.
		if (query.containsValue(null)) {
			return null;
		}
		
		String relatedTable = lookup.getRelatedTable();
		NateRecord found = supplier.getOperationSupplier().find(relatedTable, query);
		
		// The error names the field, the related table, the search field and the raw value, so the
		// missing row can be traced.
		if (found == null) {
			throw new QuickImportException(QuickImportException.ErrorCode.LOOKUP_FOUND_NO_RECORD, fieldName, relatedTable, primarySearchField.getFieldName(), value);
		}
		
		return found.getNwId();
	}
	
	/**
	 * Only Number search fields get a numeric caster; every other type is matched as text.
	 */
	private static DataCaster<String, ?> getCaster(FieldInfo field) {
		switch (field.getFieldType()) {
			case Number:
				return StringToDoubleCaster.getInstance();
			default:
				return StringToTextCaster.getInstance();
		}
	}
}
