/*
 * Stand-in for the platform's LookupProcessor: list lookups are records of table ListLookups (BdmType TENANTCORE),
 * sparse like all metadata (the context tenant's record of a key wins over the base tenant's):
 *   entry:      { "LookupName": "Countries", "Key": "US", "Display": "United States" }
 *   main entry: { "LookupName": "Countries", "Main": true, "DisplayDesc": true }   the list itself (at most one);
 *               DisplayDesc: the list shows an entry's Display rather than its Key (default false).
 * An entry is returned with its Display also under "LookupDescription".
 */
package net.sysaza.dataaccess;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class LookupProcessor {
    private static final String TABLE = "ListLookups";

    /** The records of a list lookup: its entries and its main entry. */
    private static List<Document> records(final NwContext nwCtx, final String lookupName) throws NwException {
        final List<Document> records = MetadataStore.select(nwCtx, BdmType.TENANTCORE, TABLE, null, "LookupName",
                "Key", "Main");
        records.removeIf(record -> lookupName == null || !lookupName.equals(record.getString("LookupName")));
        return records;
    }

    private static boolean isMain(final Document record) {
        return record.get("Main", false);
    }

    /** The entry of that key, with "LookupDescription"; null if the list has none. */
    public static Document getLookup(final NwContext nwCtx, final String lookupName, final String key)
            throws NwException {
        for (final Document record : records(nwCtx, lookupName)) {
            if (!isMain(record) && key != null && key.equals(String.valueOf(record.get("Key")))) {
                return new Document(record).append("LookupDescription", record.getString("Display"));
            }
        }
        return null;
    }

    /** The list's main entry with "DisplayDesc" (false when the list has no main entry). */
    public static Document getMainLookup(final NwContext nwCtx, final String lookupName) throws NwException {
        final Document main = records(nwCtx, lookupName).stream().filter(LookupProcessor::isMain).findFirst()
                .map(Document::new).orElseGet(() -> new Document("LookupName", lookupName).append("Main", true));
        main.putIfAbsent("DisplayDesc", false);
        return main;
    }

    /** The Display of the key's entry; the key itself when the entry is missing or has no Display. */
    public static String getLookupDisplay(final NwContext nwCtx, final String lookupName, final String key)
            throws NwException {
        final Document entry = getLookup(nwCtx, lookupName, key);
        return entry == null || entry.getString("Display") == null ? key : entry.getString("Display");
    }

    /** The keys of the list's entries, in stored order. */
    public static Set<String> getLookupKeys(final NwContext nwCtx, final String lookupName) throws NwException {
        final Set<String> keys = new LinkedHashSet<>();
        for (final Document record : records(nwCtx, lookupName)) {
            if (!isMain(record) && record.get("Key") != null) {
                keys.add(String.valueOf(record.get("Key")));
            }
        }
        return keys;
    }
}
