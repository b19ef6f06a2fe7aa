/*
 * Stand-in for the platform's CrossRefHandler: translates data item values between an outside system and the
 * platform through the records of table CrossReferences {System, DataItem, ExternalValue, InternalValue} (read
 * through the record service). Inbound (import, the default) turns an ExternalValue into its InternalValue; with
 * the flag set (export) an InternalValue becomes its ExternalValue. A value without a cross reference is kept.
 */
package net.sysaza.dataaccess.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class CrossRefHandler {
    private static final String CROSS_REFERENCES = "CrossReferences";

    /** Data item → (value → translated value). */
    private final Map<String, Map<String, String>> translations = new HashMap<>();

    public CrossRefHandler(final NwContext nwCtx, final String system, final Collection<String> dataItems)
            throws NwException {
        this(nwCtx, system, dataItems, false);
    }

    public CrossRefHandler(final NwContext nwCtx, final String system, final Collection<String> dataItems,
            final boolean flag) throws NwException {
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }
        dataItems.forEach(item -> translations.put(item, new HashMap<>()));
        final FetchSpecification spec = new FetchSpecification.Builder().setTable(CROSS_REFERENCES)
                .setFilterCriteria(new Document("System", system)
                        .append("DataItem", new Document("$in", new ArrayList<>(dataItems))))
                .build();
        try (ResultSet result = NateService.getService().createFetchOperation(nwCtx, spec).execute()) {
            while (result.hasNext()) {
                final Document xref = result.next().getDataDocument();
                final Object from = xref.get(flag ? "InternalValue" : "ExternalValue");
                final Object to = xref.get(flag ? "ExternalValue" : "InternalValue");
                if (from != null) {
                    translations.get(xref.getString("DataItem")).put(from.toString(), Objects.toString(to, null));
                }
            }
        }
    }

    /** Translates the handler's data items in the document in place (each element of a list value). */
    public void process(final Document doc) {
        for (final Map.Entry<String, Map<String, String>> item : translations.entrySet()) {
            final Object value = doc.get(item.getKey());
            if (value instanceof List<?> values) {
                final List<Object> translated = new ArrayList<>();
                values.forEach(v -> translated.add(translate(item.getValue(), v)));
                doc.put(item.getKey(), translated);
            } else if (value != null) {
                doc.put(item.getKey(), translate(item.getValue(), value));
            }
        }
    }

    public static String processSingle(final CrossRefHandler handler, final String dataItem, final String value) {
        if (handler == null || value == null || !handler.translations.containsKey(dataItem)) {
            return value;
        }
        return (String) translate(handler.translations.get(dataItem), value);
    }

    private static Object translate(final Map<String, String> translation, final Object value) {
        return value != null && translation.containsKey(value.toString()) ? translation.get(value.toString()) : value;
    }
}
