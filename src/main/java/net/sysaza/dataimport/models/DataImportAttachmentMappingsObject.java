/*
 * A mapping variant whose getters always report it as not a data item and as the ATTACHMENT
 * special type, whatever the stored fields hold; fromDoc builds one from a BSON document.
 */
package net.sysaza.dataimport.models;

import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportAttachmentMappingsObject extends DataImportMappingsObject {
	@Override
	public boolean isNotADataItem() {
		return true;
	}

	@Override
	public DataImportSpecialMappingType getSpecialType() {
		return DataImportSpecialMappingType.ATTACHMENT;
	}

	public static DataImportAttachmentMappingsObject fromDoc(final Document doc) throws NwException {
		return NwDataUtils.documentToObject(DataImportAttachmentMappingsObject.class, doc);
	}
}
