/*
 * Builds the header row of an import source, a map from header name to column index, in a way
 * chosen by the parser's file type, and checks it against the import settings. CSV headers come
 * from the first row the parser loads, XML headers come from the source fields of HEADER mappings,
 * and TXT sources get the single placeholder column _NextLine. Any other type is rejected.
 * validate is a separate check for a header row that has already been built.
 */
package net.sysaza.dataimport.mapping;

import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.parsers.DataImportParser;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Factory class for building the header row of a data import source.
 */
public class ParsedHeaderRowFactory {

	private ParsedHeaderRowFactory() {
		// Throws even when reached by reflection, keeping the class static-only.
		throw new AssertionError("Class not instantiable.");
	}

	public static DataImportParsedRow getParsedHeaderRow(DataImportContext config, DataImportParser parser)
		throws NwException {
		DataImportFileType fileType = parser.type();
		if (fileType == DataImportFileType.CSV) {
			return parseCSVHeader(config, parser);
		} else if (fileType == DataImportFileType.XML) {
			return parseXMLHeader(config);
		} else if (fileType == DataImportFileType.TXT) {
			return new DataImportParsedRow().append("_NextLine", "_NextLine");
		} else {
			throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.CAN_NOT_CREATE_HEADER_FROM_FILE_TYPE,
													parser.type().toString());
		}
	}

	private static DataImportParsedRow parseCSVHeader(DataImportContext diCtx, DataImportParser parser)
			throws NwException {
		// The parser is started here, and a source without even one row fails with
		// NO_HEADERS_IN_SOURCE whether or not the first row is a header.
		parser.start();
		if (!parser.loadNextRow()) {
			throw new NwSysDataImportsConfigException(
					NwSysDataImportsConfigException.ErrorCode.NO_HEADERS_IN_SOURCE);
		}

		DataImportParsedRow rawRow = parser.getLoadedRow();
		DataImportParsedRow headerRow = new DataImportParsedRow();
		for (String rowIndex : rawRow.getKeys()) {
			if (diCtx.firstRowIsHeader()) {
				String headerName = rawRow.get(rowIndex);
				DataImportMappingsObject mappingsObject = findMapping(diCtx, headerName);
				// A repeated header that a basic HEADER mapping refers to would be ambiguous, so
				// it aborts the build.
				if (mappingsObject != null && (mappingsObject.getHeaderType() == DataImportHeaderType.HEADER)
				    && headerRow.contains(headerName)) {
					throw new NwSysDataImportsConfigException(
							NwSysDataImportsConfigException.ErrorCode.DUPLICATE_HEADERS_IN_SOURCE,
									headerName);
				}
				// Otherwise a repeated name is keyed by its column index, e.g. headers A, B, A
				// give A to the first column, B to the second, and the third column's index to
				// itself.
				if (headerRow.contains(headerName)) {
					headerRow.put(rowIndex, rowIndex);
				} else {
					headerRow.put(headerName, rowIndex);
				}
			} else {
				// Without a header row, each column is keyed by its own index.
				headerRow.put(rowIndex, rowIndex);
			}
		}
		return headerRow;
	}

	private static DataImportMappingsObject findMapping(DataImportContext ctx, String sourceField) {
		return ctx.getBasicMappings().stream()
				.filter(m -> StringUtils.equals(sourceField, m.getSourceField()))
				.findFirst().orElse(null);
	}

	/**
	 * Builds the header row from the source tags of the header mappings.
	 *
	 * @param config data import context
	 * @return header row keyed by tag
	 * @throws NwException - Could not add XML mapping to header
	 */
	private static DataImportParsedRow parseXMLHeader(DataImportContext config) throws NwException {

		List<DataImportMappingsObject> mappings = config.getAllMappings();
		// With no configured mappings the tags are unknown, since XML gets no implicit mappings.
		if (CollectionUtils.isEmpty(mappings)) {
			throw new NwSysDataImportsConfigException(
					NwSysDataImportsConfigException.ErrorCode.IMPLICIT_XML_MAPPING_NOT_SUPPORTED);
		}

		DataImportParsedRow headerRow = new DataImportParsedRow();
		for (DataImportMappingsObject mapping : mappings) {
			if (mapping.getHeaderType() == DataImportHeaderType.HEADER) {
				String tag = mapping.getSourceField();
				if (tag != null) {
					headerRow.put(tag, tag);
				}
			}
		}

		return headerRow;
	}

	public static void validate(DataImportContext diCtx, DataImportParsedRow headerRow,
	                            String fileName) throws NwException{
		// An empty header is only an error when a header was expected, and TXT is excluded here
		// because the next check rejects a TXT header setting outright.
		if (headerRow.isEmpty() && diCtx.firstRowIsHeader()
				&& diCtx.getFileType() !=DataImportFileType.TXT) {
			throw new NwSysDataImportsException(
					NwSysDataImportsException.ErrorCode.FIRST_ROW_MISSING_HEADER,
					fileName);
		}

		if (diCtx.firstRowIsHeader() && diCtx.getFileType() == DataImportFileType.TXT) {
			throw new NwSysDataImportsException(
					NwSysDataImportsException.ErrorCode.TEXT_IMPORT_MUST_NOT_HAVE_HEADER,
					fileName);
		}

	}
}
