/*
 * Builds a name sub-document for each row from parts keyed by sub-field name, keeping the
 * "FormatUsed" part apart from the value parts. Every addPart call must come before postSetup,
 * which requires that format part and sets the context and cache used by process. process gathers
 * the non-empty values, adds the format name, and adds two name strings built with the looked-up
 * format.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NAME_HAS_NO_FORMAT;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NAME_HAS_NO_SUB_FIELD;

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

public class DataImportName implements DataImportComposite {

	private DataImportContext diCtx;
	private DataImportFormatCache formatCache;
	/**
	 * Held apart from parts, so its value is never copied into the composite as an ordinary
	 * sub-field.
	 */
	private DataImportCompositePart format;
	private Map<String, DataImportCompositePart> parts = new HashedMap<>();
	private String dataItemName;

	public DataImportName(final String dataItem) {
		dataItemName = dataItem;
	}

	public String getDataItemName() {
		return dataItemName;
	}

	@Override
	public void postSetup(final DataImportContext diCtx) throws NwException {
		this.diCtx = diCtx;
		formatCache = new DataImportFormatCache(diCtx.getNwCtx());

		if(format == null) {
			throw new NwSysDataImportsConfigException(NAME_HAS_NO_FORMAT, dataItemName);
		}

		// A constant part holds the format name, so the format is fetched into the cache once
		// during setup.
		if(format.isConstant()) {
			final String formatName = format.getSourceField();
			formatCache.getFormat(formatName);
		}
	}

	@Override
	public void addPart(final DataImportCompositePart part) throws NwException {
		String partName = part.getSpecialSubTypeRaw();

		// For a specific set of headers, the special type may not be there
		if(StringUtils.isEmpty(partName)) {
			// The option value becomes the map key and the output field name, but it is not
			// written back onto the part.
			partName = part.getOptions().getValue();
		}

		if(StringUtils.isEmpty(partName)) {
			throw new NwSysDataImportsConfigException(NAME_HAS_NO_SUB_FIELD, dataItemName);
		}

		if(StringUtils.equals(partName, "FormatUsed")) {
			format = part;
		} else {
			parts.put(partName, part);
		}
	}

	@Override
	public void process(final DataImportParsedRow rowIn, final DataImportRow rowOut) throws NwException {
		Document composite = new Document();

		for(Map.Entry<String, DataImportCompositePart> part : parts.entrySet()) {
			String value = part.getValue().getValue(rowIn);
			// Empty cells are left out of the document.
			if(StringUtils.isNotEmpty(value)) {
				composite.put(part.getKey(), value);
			}
		}

		// With no sub-field values the field is stored as null and the format is not looked up.
		if(composite.isEmpty()) {
			composite = null;
		} else {
			final String formatName = this.format.getValue(rowIn);
			final Document format = formatCache.getFormat(formatName);
			composite.put("FormatUsed", formatName);

			composite.put("NameName", DataImportCompObjProcessor
					.name(diCtx.getNwCtx(), DataImportCompObjPattern.NAME_NAME, composite, format));

			// Built after NameName is put in, so the composite passed here already contains it.
			composite.put("NameNameInverted", DataImportCompObjProcessor
					.name(diCtx.getNwCtx(), DataImportCompObjPattern.NAME_NAME_INVERTED, composite, format));
		}

		rowOut.addField(dataItemName, composite);
	}
}
