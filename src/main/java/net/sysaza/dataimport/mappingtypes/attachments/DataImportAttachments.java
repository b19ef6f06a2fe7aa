/*
 * Collects attachment mappings during setup, then gathers file names per row, tags them with a
 * record id, and copies each file from the template attachment source to S3. Rows move through
 * three stages: process adds pending entries, link stamps them with an id and moves them to the
 * staged list, and processStagedAttachments uploads that list and empties it. rollBack drops only
 * entries that are not yet linked. preSetup must run before add, because validation and index
 * lookup read the stored context.
 */
package net.sysaza.dataimport.mappingtypes.attachments;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.datasource.S3DataSource;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportAttachments implements DataImportMappingType {
	private static final EnumSet<DataImportHeaderType> validHeaderTypes = EnumSet.of(
			DataImportHeaderType.HEADER,
			DataImportHeaderType.COLUMN,
			DataImportHeaderType.CONSTANT
	);
	private DataImportContext diCtx;
	private MasterMappingIndex masterIndex;
	/**
	 * Filled by add during setup; each entry yields one staged attachment per processed row.
	 */
	private List<DataImportAttachment> mappedAttachments = new ArrayList<>();
	/**
	 * Holds entries from processed rows that have no record id yet; link or rollBack empties it.
	 */
	private List<DataImportStagedAttachment> preStagedAttachments = new ArrayList<>();
	private List<DataImportStagedAttachment> stagedAttachments = new ArrayList<>();

	@Override
	public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
		this.diCtx = diCtx;
		this.masterIndex = masterIndex;
	}

	@Override
	public boolean isType(DataImportMappingsObject mapping) {
		return mapping.getSpecialType() == DataImportSpecialMappingType.ATTACHMENT;
	}

	@Override
	public boolean add(
			DataImportMappingsObject mapping,
			DataImportParsedRow headerRow,
			DataImportMappingIndex mappingIndex
	) throws NwException {
		if (!isType(mapping)) {
			return false;
		}

		validate(mapping);

		DataImportAttachment attachment = new DataImportAttachment(mapping);

		// Constant mappings keep a null index, so for them the master index entry below is keyed
		// by null.
		if (mapping.getHeaderType() == DataImportHeaderType.CONSTANT) {
			attachment.setConstant();
		} else {
			String index = mappingIndex.validate(diCtx).getIndex();

			attachment.setIndex(index);
		}

		masterIndex.put(attachment.getIndex(), mapping.getSourceField(), null, null);
		mappedAttachments.add(attachment);

		return true;
	}

	private void validate(DataImportMappingsObject mapping) throws NwException {
		DataImportHeaderType headerType = mapping.getHeaderType();

		// The checks run in order: header type, then data source type, then source field, so the
		// first failing rule decides which error is reported.
		if (!validHeaderTypes.contains(headerType)) {
			throw new NwSysDataImportsConfigException(
					NwSysDataImportsConfigException.ErrorCode.INVALID_ATTACHMENT_MAPPING_HEADER,
					headerType.getValue()
			);
		}

		DataSourceTypes type = diCtx.getDataSourceType();

		if (type != DataSourceTypes.EXTERNAL) {
			throw new NwSysDataImportsConfigException(
					NwSysDataImportsConfigException.ErrorCode.ATTACHMENT_NOT_SUPPORTED_FOR_DATASOURCE,
					type.getDisplay()
			);
		}

		if (StringUtils.isEmpty(mapping.getSourceField())) {
			throw new NwSysDataImportsConfigException(
					NwSysDataImportsConfigException.ErrorCode.ATTACHMENT_MAPPING_MISSING_SOURCE
			);
		}
	}

	@Override
	public void postSetup() {
	}

	@Override
	public void process(DataImportParsedRow rowIn, DataImportRow rowOut) {
		for (DataImportAttachment attachment : mappedAttachments) {
			preStagedAttachments.add(attachment.process(rowIn));
		}
	}

	/**
	 * Every pending entry receives the same id, so all entries from rows processed since the last
	 * link or rollBack end up under one record.
	 */
	public void link(String id) {
		for (DataImportStagedAttachment preStagedAttachment : preStagedAttachments) {
			preStagedAttachment.setId(id);
			stagedAttachments.add(preStagedAttachment);
		}

		preStagedAttachments.clear();
	}

	public void processStagedAttachments() throws NwException {
		try (
				DataSource upDataSource = new S3DataSource(diCtx.getNwCtx(), s3Params());
				DataSource downDataSource = DataSourceFactory.getDataSource(diCtx.getNwCtx(), diCtx.getTemplateAttachmentConfig())
		) {
			final String root = downDataSource.getRoot();
			// The try block closes both sources, and the finally block empties the staged list, so
			// a failing upload also discards every remaining staged attachment.
			for (DataImportStagedAttachment stagedAttachment : stagedAttachments) {
				downDataSource.setRoot(root); // each attachment's folder is below the source root
				stagedAttachment.process(upDataSource, downDataSource);
			}
		} finally {
			stagedAttachments.clear();
		}
	}

	/**
	 * The destination table name serves as the S3 host. The root starts empty, and each staged
	 * attachment replaces it with its record id.
	 */
	private Document s3Params() {
		return new Document()
				.append("DataSourceRoot", "")
				.append("DataSourceHost", diCtx.getDestinationTable());
	}

	public void rollBack() {
		preStagedAttachments.clear();
	}
}
