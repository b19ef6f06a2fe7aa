package net.sysaza.dataimport.models;

import java.io.Serializable;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

@NwDataEnabled
public class DataImportMatchKeyObject implements Serializable {
	@NwDataField (key = "DataImportMatchField")
	private String matchKey;

	public DataImportMatchKeyObject() {
	}

	public String getMatchKey() {
		return this.matchKey;
	}

	/**
	 * A null or empty key is stored as given; nothing here checks it.
	 */
	public DataImportMatchKeyObject setMatchKey(final String matchKey) {
		this.matchKey = matchKey;
		return this;
	}

	public static DataImportMatchKeyObject fromDoc(final Document doc) throws NwException {
		return NwDataUtils.documentToObject(DataImportMatchKeyObject.class, doc);
	}

	public Document toDoc() throws NwException {
		return NwDataUtils.objectToDocument(this);
	}
}
