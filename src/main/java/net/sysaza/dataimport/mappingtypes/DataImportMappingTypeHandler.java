/*
 * Fans every lifecycle call out to a fixed list of mapping types, so callers can treat them as
 * one. Setup and per-row processing reach each type in list order, while isType and add stop at
 * the first type that claims a mapping. The attachment type is also held in its own field, so the
 * extra link, upload and roll-back calls reach the same instance that collected rows during
 * process.
 */
package net.sysaza.dataimport.mappingtypes;

import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.attachments.DataImportAttachments;
import net.sysaza.dataimport.mappingtypes.composites.DataImportComposites;
import net.sysaza.dataimport.mappingtypes.pictures.DataImportPictures;
import net.sysaza.dataimport.mappingtypes.simpletypes.DataImportSimpleFields;
import net.sysaza.dataimport.mappingtypes.systemfields.DataImportSystemFields;
import net.sysaza.dataimport.mappingtypes.tablelookups.DataImportTableLookups;
import net.sysaza.dataimport.mappingtypes.textlines.DataImportTextLines;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.utilities.exceptions.NwException;

public final class DataImportMappingTypeHandler implements DataImportMappingType {
	private DataImportAttachments attachments = new DataImportAttachments();
	/**
	 * List order sets priority: a mapping claimed by an earlier type is never offered to a later
	 * one. The attachments entry is the same object as the field above, so the rows it gathers in
	 * process are the ones linked and uploaded later.
	 */
	private final List<DataImportMappingType> mappingTypes = List.of(
			new DataImportTableLookups(),
			new DataImportComposites(),
			new DataImportSystemFields(),
			new DataImportTextLines(),
			new DataImportSimpleFields(),
			new DataImportPictures(),
			attachments
	);

	@Override
	public boolean isType(DataImportMappingsObject mapping) throws NwException {
		for (DataImportMappingType mappingType : mappingTypes) {
			if (mappingType.isType(mapping)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException {
		for (DataImportMappingType mappingType : mappingTypes) {
			mappingType.process(rowIn, rowOut);
		}
	}

	@Override
	public boolean add(
			DataImportMappingsObject mapping,
			DataImportParsedRow headerRow,
			DataImportMappingIndex mappingIndex
	) throws NwException {
		for (DataImportMappingType mappingType : mappingTypes) {
			// Returns on the first claim, so at most one type records a given mapping.
			if (mappingType.add(mapping, headerRow, mappingIndex)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
		mappingTypes.forEach(mappingType -> mappingType.preSetup(diCtx, masterIndex));
	}

	@Override
	public void postSetup() throws NwException {
		for (DataImportMappingType mappingType : mappingTypes) {
			mappingType.postSetup();
		}
	}

	public void linkAttachments(String id) {
		attachments.link(id);
	}

	public void processLinkedAttachments() throws NwException {
		attachments.processStagedAttachments();
	}

	public void performRollBack() {
		attachments.rollBack();
	}
}
