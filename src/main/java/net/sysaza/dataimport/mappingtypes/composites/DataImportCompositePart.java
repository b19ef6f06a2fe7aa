/*
 * Represents one mapped column of a composite, together with its index in the parsed row, an
 * optional sub-type and a default value. getValue resolves the part's value for a row.
 * mapToDocument and mapToRow move that value into and out of a nested document named after the
 * data item, keyed by the raw sub-type.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.specialmappingsubtypes.SubType;
import net.sysaza.dataimport.mapping.MasterMapping;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.models.DataImportSubType;
import net.sysaza.dataimport.processors.DataImportParsedRow;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportCompositePart extends DataImportMappingsObject implements DataImportSubType, MasterMapping {

	/**
	 * Key used to read this part's cell from a parsed row.
	 */
	private String index;
	private SubType subType;
	private String defaultValue;

	public DataImportCompositePart(final DataImportMappingsObject mapping) {
		super(mapping);
	}

	public DataImportCompositePart() {
		super();
	}

	public DataImportCompositePart setIndex(final String index) {
		this.index = index;
		return this;
	}

	public String getIndex() { return index; }

	@Override
	public SubType getSpecialSubType() {
		return subType;
	}

	public DataImportCompositePart setSubType(final SubType subType) {
		this.subType = subType;
		return this;
	}

	public DataImportCompositePart setDefaultValue(final String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public String getValue(final DataImportParsedRow row) {
		if(getHeaderType() == DataImportHeaderType.CONSTANT) {
			// For a constant header, the source field holds the literal value, and the row is not
			// read.
			return getSourceField();
		}

		final String value = row.get(index);
		// Without a sub-type an empty cell is returned as it is. With one, an empty cell is
		// replaced by defaultValue, which may itself be null.
		if(subType == null) {
			return value;
		}

		return StringUtils.isEmpty(value) ? defaultValue : value;
	}

	@Override
	public void mapToDocument(final DataImportParsedRow row, final Document doc) {
		// Creates the parent document only once, so every part of the same data item writes into a
		// shared nested document.
		doc.computeIfAbsent(getDataItemName(), key -> new Document());
		doc.get(getDataItemName(), Document.class).put(getSpecialSubTypeRaw(), getValue(row));
	}

	@Override
	public void mapToRow(final DataImportParsedRow row, final String index, final Document doc) {
		final Document parentDoc = doc.get(getDataItemName(), Document.class);
		// If the data item has no nested document, the row is left unchanged.
		if(parentDoc == null) {
			return;
		}

		row.put(index, parentDoc.getString(getSpecialSubTypeRaw()));
	}
}
