package net.sysaza.dataexport;

import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * 
 * <code>ExportProcessLookups</code>
 * <p>
 * This is a utility class that is solely responsible for handling all of the lookup processing.
 * It contains only static methods that only need input data from the mapping info and doc objects.
 * Any additional methods needed to support this process should also be added here.
 * </p>
 */

class ExportProcessLookups {
	
	/**
	 * private constructor because this is a utility only class.
	 */
	private ExportProcessLookups() {
		
	}
	
	/**
	 * Tells the system to look at table lookups and returns the field specified to be replaced
	 * 
	 * @param driver - the data export driver
	 * @param doc - the entry document
	 * @param entry - the current mapping entry for this column
	 */

	static Object processTableLookup(NwContext nwCtx, DataExportDriver driver, Document doc, DataExportMappingInfo entry, Map<String, Document> tableLookups) throws NwSysDataExportException {
		// Without a secondary data item there is nothing to look up, so the raw primary value is
		// exported as it stands.
		if (StringUtils.isEmpty(entry.getSecondaryDataItem())) {
			return doc.get(entry.getPrimaryDataItem());
		}
		Object id = doc.get(entry.getPrimaryDataItem());
		Object value = null;
		if (id != null) {
			// The fetched row is cached in tableLookups under the primary data item name. Later
			// calls for the same name reuse that cached document and do not fetch again. A failed
			// or empty fetch caches an empty Document, not null.
			Document tableLookupDoc = tableLookups.computeIfAbsent(entry.getPrimaryDataItem(), k -> getTableLookup(driver, id, entry));
			String type = entry.getDataDictBuilder2().getType();
			// A BDM field on the secondary dictionary entry takes precedence over every type-based
			// branch below.
			if (entry.getDataDictBuilder2().isBdm() && entry.getDataDictBuilder2().getBdmField() != null) {
				value = tableLookupDoc.get(entry.getDataDictBuilder2().getBdmField());
			} else if (StringUtils.equals(type, "Name") || StringUtils.equals(type, "Address")) {
				String componentLookupField;
				try {
					// Name and Address values are sub-documents. The BDM processor supplies the
					// component key whose string is exported.
					componentLookupField = BdmProcessor.createBdmProcessorFromDdb(nwCtx, entry.getDataDictBuilder2()).getLookupField();
				} catch (NwException ex) {
					throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.BDM_ERROR, entry.getDataDictBuilder2().getObjectSchema());
				}
				
				// A non-Document value here throws ClassCastException. A missing component leaves
				// the value null.
				Document component = (Document) tableLookupDoc.get(entry.getSecondaryDataItem());
				if (component != null) {
					value = component.getString(componentLookupField);
				}
			} else if (StringUtils.equals(type, "Currency")) {
				// Currency and Picture columns export fixed placeholder text instead of a value.
				value = "Currency value skipped for table lookups";
			} else if (StringUtils.equals(type, "Picture")) {
				value = "Picture value skipped for table lookups";
			} else {
				value = tableLookupDoc.get(entry.getSecondaryDataItem());
			}
		}
		return value;
	}

	/**
	 * Retrieves the table lookup results for a particular data item for a particular entry
	 *
	 * @param value - the id of the entry in the table we are looking for
	 * @param info - the mapping info for the table lookup
	 */

	private static Document getTableLookup(DataExportDriver driver, Object value, DataExportMappingInfo info) {
		// A null info returns an empty document, so every field read from it comes back null.
		if (info == null) {
			return new Document();
		}
		DataDictBuilder dict = info.getDataDictBuilder();
		String tableRef = dict.getBdmReference();
		String field = dict.getBdmField();
		// This matches rows whose BDM field equals the id and keeps only the first match.
		FetchSpecification tableLookupSpec = new FetchSpecification.Builder()
				.setTable(tableRef)
				.setFilterCriteria(new Document(field, value))
				.build();
		NateService fetchListLookupService = NateService.getService();
		try {
			return fetchListLookupService.createFetchOperation(driver.getNwCtx(), tableLookupSpec)
					.findFirst()
					.map(NateRecord::getDataDocument)
					.orElseGet(Document::new);
		} catch (NwException ex) {
			// A fetch error is treated like no match: the caller receives an empty document.
			return new Document();
		}
	}
}
