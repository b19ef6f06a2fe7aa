/*
 * Keeps the registered column mappings of an import and uses them to convert a parsed row to a
 * BSON document and to write document values back into a row. put stores each entry under its
 * index, data item name and header, skipping null keys, and adds non-empty entries to a set that
 * both conversions iterate. Entries with a MasterMapping do their own conversion, and the others
 * copy a single value by name.
 */
package net.sysaza.dataimport.mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataimport.processors.DataImportParsedRow;

import org.bson.Document;

public class MasterMappingIndex {

	private final Map<String, MappingIndex> indexMap;
	private final Map<String, MappingIndex> nameMap;
	private final Map<String, MappingIndex> headerMap;
	private final Set<MappingIndex> indexList;

	public MasterMappingIndex() {
		this.indexMap = new HashMap<>();
		this.nameMap = new HashMap<>();
		this.headerMap = new HashMap<>();
		this.indexList = new HashSet<>();
	}

	public void put(String index, String header, String dataItem,
	                MasterMapping mapping) {
		MappingIndex indexMapping = new MappingIndex(index, header, dataItem,
				mapping);

		if (index != null) {
			indexMap.put(index, indexMapping);
		}

		if (dataItem != null) {
			nameMap.put(dataItem, indexMapping);
		}

		if (header != null) {
			headerMap.put(header, indexMapping);
		}

		// HashSet.add keeps an existing equal element, so it is removed first to let the newer
		// entry replace it.
		if(!indexMapping.isEmpty()) {
			indexList.remove(indexMapping);
			indexList.add(indexMapping);
		}
	}

	public boolean containsIndex(String index) {
		return this.indexMap.containsKey(index);
	}

	public Document convertRowToDoc(DataImportParsedRow row) {
		Document rowDoc = new Document();
		// HashSet iteration order is unspecified, so entries are visited in no fixed order.
		for (MappingIndex indexMapping : indexList) {
			String  value = row.get(indexMapping.getIndex());
			String name = indexMapping.getName();
			MasterMapping mapping = indexMapping.getMapping();
			if (mapping != null) {
				mapping.mapToDocument(row, rowDoc);
			} else {
				rowDoc.put(name, value);
			}
		}
		return rowDoc;
	}

	/**
	 * Update row with the data from the document
	 * @param parsedRow - Data row
	 * @param doc - Document
	 */
	public DataImportParsedRow updateRowWithDoc(DataImportParsedRow parsedRow, Document doc) {
		for (MappingIndex indexMapping : indexList) {
			String index = indexMapping.getIndex();
			final String fieldName = indexMapping.getName();
			// Entries whose index is absent from the row are left out, and the same row object is
			// updated in place and returned.
			if (!parsedRow.contains(index)) {
				continue;
			}
			MasterMapping mapping = indexMapping.getMapping();

			if (mapping != null) {
				mapping.mapToRow(parsedRow, index, doc);
			} else {
				parsedRow.put(index, doc.getString(fieldName));
			}
		}
		return parsedRow;
	}
}
