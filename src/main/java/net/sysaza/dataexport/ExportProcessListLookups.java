/*
 * Turns a mapped field value into export output, using either a lookup description or a
 * cross-reference handler. It handles a single value, or a list element by element. The driver
 * supplies the context for lookups, and the mapping entry supplies the dictionary and any xref
 * handler.
 */
package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.LOOKUP_FAILURE;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataaccess.LookupProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * This class contains all the processing for lookups and xref given two
 * configured situations:
 *        --in the case of the xref value field being a list, return a list of
 *                all the corresponding descriptions of the values,
 *        --else a single value is reformatted and returned back.
 *
 */
class ExportProcessListLookups {

	private ExportProcessListLookups() {
	}

	/**
	 * Null input returns null without any lookup. Otherwise the secondary data item's dictionary
	 * is preferred when present, and it names the lookup to use.
	 */
	static Object processLookup(final DataExportDriver driver, final DataExportMappingInfo entry, final boolean isXref,
			final Object values) throws NwSysDataExportException {

		if (values == null) {
			return null;
		}

		final DataDictBuilder dict;

		if (entry.getDataDictBuilder2() != null) {
			dict = entry.getDataDictBuilder2();
		} else {
			dict = entry.getDataDictBuilder();
		}

		// A List is processed element by element into a new list; any other object takes the
		// single-value path.
		if (values instanceof List<?>) {
			return processListLookup(driver, entry, dict, isXref, values);
		} else {
			return processLookupSingle(driver, entry, dict, isXref, values);
		}
	}

	private static Object processLookupSingle(final DataExportDriver driver, final DataExportMappingInfo entry,
			final DataDictBuilder dict, final boolean isXref, final Object values) throws NwSysDataExportException {

		// Without xref, the value's string form is looked up and its LookupDescription returned.
		// An unmatched value yields null, and a lookup error becomes LOOKUP_FAILURE naming the
		// value and lookup.
		if (!isXref) {
			try {
				final Document lookup = LookupProcessor.getLookup(driver.getNwCtx(), dict.getLookup(), values.toString());

				if (lookup == null) {
					return null;
				}

				return lookup.getString("LookupDescription");

			} catch (NwException ex) {
				throw new NwSysDataExportException(ex, LOOKUP_FAILURE, values.toString(), dict.getLookup());
			}
		} else if (entry.getXrefHandler() != null) {
			return ExportProcessSpecialTypes.processXref(entry, values);
		}
		// If xref is requested but no handler is configured, the value passes through unchanged.
		return values;
	}

	private static Object processListLookup(final DataExportDriver driver, final DataExportMappingInfo entry,
			final DataDictBuilder dict, final boolean isXref, final Object values) throws NwSysDataExportException {

		final List<Object> newValues = new ArrayList<>();

		for (Object value : (List<?>) values) {
			if (!isXref) {
				try {
					final Document lookup = LookupProcessor.getLookup(driver.getNwCtx(), dict.getLookup(),
							value.toString());

					// A missed lookup adds null instead of dropping the element, so output
					// positions match input. For [A, B] with only B matched, the result is [null,
					// descB].
					newValues.add(lookup == null ? null : lookup.getString("LookupDescription"));
				} catch (NwException ex) {
					throw new NwSysDataExportException(ex, LOOKUP_FAILURE, value.toString(), dict.getLookup());
				}
			} else if (entry.getXrefHandler() != null) {
				value = ExportProcessSpecialTypes.processXref(entry, value);
				newValues.add(value);
			} else {
				newValues.add(value);
			}
		}

		return newValues;
	}
}
