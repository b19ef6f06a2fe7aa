/*
 * Fetches one row's attachment file by name from the download source and uploads it under the
 * record id on the upload source.
 */
package net.sysaza.dataimport.mappingtypes.attachments;

import java.io.File;
import java.util.List;

import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.datasource.DataSource;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

class DataImportStagedAttachment {
	private DataImportAttachment mapping;
	private String name;
	private String id;

	DataImportStagedAttachment(DataImportAttachment mapping, String name) {
		this.mapping = mapping;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void process(
			DataSource upDataSource,
			DataSource downDataSource
	) throws NwException {
		boolean allowMissing = mapping.allowMissing();
		String folder = mapping.getFolder();
		// Appends the mapping folder to the current root and leaves that root on the shared
		// source, which is why the caller restores the root before each attachment.
		String root = downDataSource.getRoot() + folder;

		downDataSource.setRoot(root);
		upDataSource.setRoot(id);

		NwFile attachment = findAttachment(downDataSource, folder, name);

		// A missing file is skipped only when the mapping allows it. An empty folder still throws
		// in findAttachment, whatever that setting is.
		if (attachment == null && !allowMissing) {
			throw new NwSysDataImportsProcessException(
					NwSysDataImportsProcessException.ErrorCode.NO_ATTACHMENT_FOUND,
					name,
					folder
			);
		}

		if (attachment != null) {
			// Track the downloaded temp file on the source data source, then upload it.
			downDataSource.addTempFile(attachment);
			upDataSource.uploadFile(attachment, false);
		}
	}

	private static NwFile findAttachment(
			DataSource downDataSource,
			String folder,
			String name
	) throws NwException {
		List<NwFile> attachments = downDataSource.list();

		if (attachments.isEmpty()) {
			throw new NwSysDataImportsProcessException(
					NwSysDataImportsProcessException.ErrorCode.ATTACHMENT_FOLDER_IS_EMPTY,
					folder
			);
		}

		for (NwFile nwFile : attachments) {
			// The first listed file whose name or parent equals the value wins and is downloaded
			// to a temp file; any later matches are ignored.
			if (nwFile.getParent().equals(name) || nwFile.getName().equals(name)) {
				File file = downDataSource.downloadToTemp(nwFile);

				nwFile.setTempFile(file);
				nwFile.setFile(file);

				return nwFile;
			}
		}

		return null;
	}
}
