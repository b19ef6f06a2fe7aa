/*
 * Builds the column-to-field mappings of an import from its source header row and then applies
 * them to parsed rows. build must run before any other method except performRollBack. It records
 * the column count, creates a fresh MasterMappingIndex and type handler, registers the explicit
 * mappings from the context, adds implicit ones for leftover header columns and calls postSetup.
 * After that, row processing and attachments are delegated to the handler, and conversions between
 * rows and BSON documents go to the index.
 */
package net.sysaza.dataimport.mapping;

import java.util.List;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mappingtypes.DataImportMappingTypeHandler;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportMapping {

	private DataImportContext diCtx;

	private DataImportMappingTypeHandler mappingTypeHandler;

	/**
	 * Created in build and handed to the handler in preSetup, and the implicit step reads it to
	 * see which columns are already taken.
	 */
	private MasterMappingIndex masterMappingIndex;

	/** Length of file (number of columns) */
	private int length;


	public DataImportMapping(DataImportContext diCtx) {
		this.diCtx = diCtx;
	}

	/**
	 * Getter for length of file (number of columns);
	 *
	 * @return dataRowLength
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Build the explicit and implicit field mappings from the source headers.
	 *
	 * @param headerRow source headers
	 * @throws NwException can't perform mapping setup
	 */
	public void build(DataImportParsedRow headerRow) throws NwException {
		// One entry per header column, so length is the number of source columns.
		length = headerRow.size();
		masterMappingIndex = new MasterMappingIndex();
		mappingTypeHandler = new DataImportMappingTypeHandler();
		mappingTypeHandler.preSetup(diCtx, masterMappingIndex);

		// Explicit mappings must be added first, because buildImplicitMappings skips any column
		// index already present in masterMappingIndex.
		buildExplicitMappings(headerRow);
		buildImplicitMappings(headerRow);
		mappingTypeHandler.postSetup();
	}

	private void buildExplicitMappings(DataImportParsedRow headerRow)
			throws NwException {

		List<DataImportMappingsObject> mappings = diCtx.getAllMappings();
		for (DataImportMappingsObject mapping : mappings) {
			DataImportHeaderType mappingHeaderType = mapping.getHeaderType();
			// A mapping without a header type cannot be located in the header row, so it is
			// rejected with its data item named.
			if (mappingHeaderType == null) {
				throw new NwSysDataImportsConfigException(
						NwSysDataImportsConfigException.ErrorCode.EMPTY_OR_NULL_HEADER_TYPE,
						mapping.getDataItemName());
			}
			DataImportMappingIndex mappingIndex = new DataImportMappingIndex(headerRow,
					mappingHeaderType, mapping.getSourceField());
			mappingTypeHandler.add(mapping, headerRow, mappingIndex);
		}
	}

	private void buildImplicitMappings(DataImportParsedRow headerRow)
			throws NwException {
		if (diCtx.doNotAttemptImplicitMappings()) {
			return;
		}

		// Header keys are field names and values are column indices, e.g. a CSV header Price maps
		// to the index of its column, and Price becomes both source and destination field.
		for (String field : headerRow.getKeys()) {
			String index = headerRow.get(field);
			if (masterMappingIndex.containsIndex(index)) {
				continue;
			}

			// the header name is used as the destination field name
			DataImportMappingsObject mapping = new DataImportMappingsObject(
					field, field, DataImportHeaderType.HEADER);
			try {
				mapping.setDataItem(diCtx.validateAndGetDataItem(mapping));
			}
			catch (NwException e) {
				throw new NwSysDataImportsConfigException(
						NwSysDataImportsConfigException.ErrorCode.NO_FIELD_IN_DESTINATION_FOR_IMPLICIT_MAPPING,
						field);
			}

			DataDictBuilder dataItem = mapping.getDataItem();
			// get corresponding type for mapping
			DataItemType type = DataItemType.getEnum(dataItem.getType());
			// Only text-like, numeric and true/false fields can be mapped implicitly, e.g. a
			// Number field gets the NUMBER special type, while any other field type aborts the
			// build.
			switch (type) {
				case Text:
				case TextArea:
				case TextEditor:
					mapping.setSpecialType(DataImportSpecialMappingType.TEXT);
					break;
				case Number:
					mapping.setSpecialType(DataImportSpecialMappingType.NUMBER);
					break;
				case TrueFalse:
					mapping.setSpecialType(DataImportSpecialMappingType.BOOLEAN);
					break;
				default:
					throw new NwSysDataImportsConfigException(
							NwSysDataImportsConfigException.ErrorCode.INVALID_TYPE_FOR_MAPPING_IMPLEMENTATION,
							field, type.getValue());
			}

			mappingTypeHandler.add(mapping, headerRow,
					new DataImportMappingIndex(index));
		}
	}

	/**
	 * Processes the mapping types for a parsed row.
	 *
	 * @param rowIn input from parser
	 * @param rowOut output row
	 *
	 * @throws NwException can't process mapping constants
	 */
	public void processConstants(DataImportParsedRow rowIn,
											DataImportRow rowOut)
					throws NwException {

		// Delegates to the same handler process call as processMappingTypes.
		mappingTypeHandler.process(rowIn, rowOut);
	}

	public void processMappingTypes(DataImportParsedRow rowIn,
												DataImportRow rowOut)
				throws NwException {
		mappingTypeHandler.process(rowIn, rowOut);
	}

	public void linkAttachments(String id) {
		mappingTypeHandler.linkAttachments(id);
	}

	public void processAttachments() throws NwException {
		mappingTypeHandler.processLinkedAttachments();
	}

	public Document buildFinalMappingDoc() {
		Document doc = new Document();
		// Each final mapping writes into one shared document and receives a null row.
		diCtx.getFinalMappings().forEach(mappingType ->
				mappingType.mapToDocument(null, doc));

		return doc;
	}

	public Document convertRowToDoc(DataImportParsedRow rowIn) {
		return masterMappingIndex.convertRowToDoc(rowIn);
	}

	public DataImportParsedRow updateRowWithDoc(DataImportParsedRow rowIn,
										Document docIn) {
		return masterMappingIndex.updateRowWithDoc(rowIn, docIn);
	}

	public void performRollBack() {
		// The handler is null until build runs, so rollback does nothing if setup never started.
		if (mappingTypeHandler != null) {
			mappingTypeHandler.performRollBack();
		}
	}

}
