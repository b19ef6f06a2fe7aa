package net.sysaza.dataimport.models;

import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

@NwDataEnabled
public class DataImportFileArchivingObject {
	@NwDataField (key = "DataImportFileStatus")
	private DataImportJobStatus status;
	@NwDataField (key = "DataImportFileArchiveName")
	private String name;
	@NwDataField (key = "DataImportFileArchiveFolder")
	private String folder;
	/**
	 * Kept as a String, so its format is whatever the caller supplies; nothing here parses or
	 * checks it.
	 */
	@NwDataField (key = "DataImportFileArchiveTimeStamp")
	private String timeStamp;

	public DataImportFileArchivingObject() {}

	public DataImportFileArchivingObject setStatus(final DataImportJobStatus status) {
		this.status = status;
		return this;
	}

	public DataImportFileArchivingObject setName(final String name) {
		this.name = name;
		return this;
	}

	public DataImportFileArchivingObject setFolder(final String folder) {
		this.folder = folder;
		return this;
	}

	public DataImportFileArchivingObject setTimeStamp(final String timeStamp) {
		this.timeStamp = timeStamp;
		return this;
	}

	public DataImportJobStatus getStatus() {
		return this.status;
	}

	public String getName() {
		return this.name;
	}

	public String getFolder() {
		return this.folder;
	}

	public String getTimeStamp() {
		return this.timeStamp;
	}

	public static DataImportFileArchivingObject fromDoc(final Document doc) throws NwException {
		return NwDataUtils.documentToObject(DataImportFileArchivingObject.class, doc);
	}

	public Document toDoc() throws NwException {
		return NwDataUtils.objectToDocument(this);
	}
}
