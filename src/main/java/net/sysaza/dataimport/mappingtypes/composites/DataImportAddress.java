/*
 * Builds an address sub-document for each row from parts keyed by their sub-field name and writes
 * it to the output row under the data item name. Every addPart call must come before postSetup,
 * because postSetup checks for the "FormatUsed" part and sets the context and format cache that
 * process uses. In process, the non-empty part values, the format name and two address strings
 * built from that format form the stored document.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.ADDRESS_HAS_NO_FORMAT;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.ADDRESS_HAS_NO_SUB_FIELD;

import java.util.Map;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportCompObjPattern;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportCompObjProcessor;
import net.sysaza.dataimport.utils.DataImportFormatCache;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportAddress implements DataImportComposite {

	private DataImportContext diCtx;
	private DataImportFormatCache formatCache;
	/**
	 * Keyed by sub-field name, so a later part with the same name replaces the earlier one.
	 */
	private final Map<String, DataImportCompositePart> parts = new HashedMap<>();
	private final String dataItemName;

	public DataImportAddress(final String dataItem) {
		dataItemName = dataItem;
	}

	public String getDataItemName() {
		return dataItemName;
	}

	@Override
	public void postSetup(final DataImportContext diCtx) throws NwException {
		this.diCtx = diCtx;
		formatCache = new DataImportFormatCache(diCtx.getNwCtx());
		// A missing "FormatUsed" part is a configuration error, and process relies on it being
		// present.
		final DataImportCompositePart formatPart = parts.get("FormatUsed");

		if(formatPart == null) {
			throw new NwSysDataImportsConfigException(ADDRESS_HAS_NO_FORMAT, dataItemName);
		}

		// A constant part holds the format name itself, so the format is fetched into the cache
		// once here rather than on the first row.
		if(formatPart.isConstant()) {
			final String formatName = formatPart.getSourceField();
			formatCache.getFormat(formatName);
		}
	}

	@Override
	public void addPart(final DataImportCompositePart part) throws NwException {
		String partName = part.getSpecialSubTypeRaw();

		// For a specific set of headers, the special type may not be there
		if( StringUtils.isEmpty(partName)) {
			// Written back onto the part because process reads the name through
			// getSpecialSubTypeRaw, both for filtering and as the output key.
			partName = part.getOptions().getValue();
			part.setSpecialSubTypeRaw(partName);
		}

		if(StringUtils.isEmpty(partName)) {
			throw new NwSysDataImportsConfigException(ADDRESS_HAS_NO_SUB_FIELD, dataItemName);
		}

		parts.put(partName, part);
	}

	@Override
	public void process(final DataImportParsedRow rowIn, final DataImportRow rowOut) throws NwException {
		Document composite = new Document();

		// Empty cells and the format part are left out, e.g. Street "1 Main" and City "" give
		// {Street: "1 Main"}.
		parts.values()
			 .stream()
			 .filter(part -> StringUtils.isNotEmpty(part.getValue(rowIn))
					 && !StringUtils.equals("FormatUsed", part.getSpecialSubTypeRaw()))
			 .forEach(part -> composite.put(part.getSpecialSubTypeRaw(), part.getValue(rowIn)));

		// With no sub-field values the field is stored as null and no format lookup happens.
		if(composite.isEmpty()) {
			rowOut.addField(dataItemName, null);
			return;
		}

		final DataImportCompositePart formatPart = parts.get("FormatUsed");
		// Read only after the empty check, so a row with only a format value still yields null.
		final String formatValue = formatPart.getValue(rowIn);
		composite.put("FormatUsed", formatValue);
		final Document format = formatCache.getFormat(formatValue);

		composite.put("AddressFull", DataImportCompObjProcessor.address(diCtx.getNwCtx(),
																		DataImportCompObjPattern.ADDRESS_FULL,
																		composite, format));

		// Built after AddressFull is put in, so the composite passed here already contains it.
		composite.put("AddressMultiLine", DataImportCompObjProcessor.address(diCtx.getNwCtx(),
																			 DataImportCompObjPattern.ADDRESS_MULTI_LINE,
																			 composite, format));

		rowOut.addField(dataItemName, composite);
	}
}
