/*
 * Merges a parent and a child document into one flat document for joined-table export, renaming
 * the child keys so they can't clash.
 */
package net.sysaza.dataexport;

import java.util.Map;

import org.bson.Document;

final class DataExportTableJoin {
	private DataExportTableJoin() {

	}

	/**
	 * Function to combine two Mongo Documents into one in order to export a joined
	 * table.
	 */
	static Document combineTwoTableDocuments(final Document parentTable, final Document childTable,
			final String childTableName) {

		// Equal documents are returned as they are, with no prefixing.
		if (parentTable.equals(childTable)) {
			return parentTable;
		}

		final Document nameReplacedDocument = new Document();

		// Child key qty of table Line becomes Line_qty; because it is added after the parent's
		// entries, it overwrites any parent key of that name.
		for (Map.Entry<String, Object> singleValue : childTable.entrySet()) {
			nameReplacedDocument.put(
					DataExportUtils.createConcatenatedDetailKeyName(childTableName, singleValue.getKey()),
					singleValue.getValue());
		}

		final Document combinedDocument = new Document();

		combinedDocument.putAll(parentTable);
		combinedDocument.putAll(nameReplacedDocument);

		return combinedDocument;
	}
}
