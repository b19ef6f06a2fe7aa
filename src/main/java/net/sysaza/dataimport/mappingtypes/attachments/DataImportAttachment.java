/*
 * Holds one configured attachment mapping and, for each row, resolves the file name to fetch,
 * either from a fixed constant or from the row column at the stored index.
 */
package net.sysaza.dataimport.mappingtypes.attachments;

import java.io.File;

import net.sysaza.dataimport.mappingtypes.simpletypes.DataImportConstant;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;

import org.apache.commons.lang3.StringUtils;

public class DataImportAttachment {
	private DataImportConstant constant;
	private DataImportMappingsObject mapping;
	private String index;
	private String folder;

	DataImportAttachment(DataImportMappingsObject mapping) {
		this.mapping = mapping;
		configure();
	}

	private void configure() {
		folder = mapping.getMappingFolder();

		// Turns the folder into a prefix: null or empty becomes "", otherwise a separator is
		// appended, so "docs" becomes "docs/" on Unix and can be joined straight onto a root.
		if (StringUtils.isEmpty(folder)) {
			folder = "";
		} else {
			folder = folder + File.separatorChar;
		}
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIndex() {
		return index;
	}

	public void setConstant() {
		constant = new DataImportConstant(mapping.getDataItemName(), mapping.getSourceField());
	}

	public String getFolder() {
		return folder;
	}

	public boolean allowMissing() {
		return mapping.allowMissingFiles();
	}

	public DataImportStagedAttachment process(DataImportParsedRow rowIn) {
		String value;

		// Once a constant is set, it takes precedence over the column index for every row.
		if (constant != null) {
			value = (String) constant.getConstant();
		} else {
			value = rowIn.get(index);
		}

		return new DataImportStagedAttachment(this, value);
	}
}
