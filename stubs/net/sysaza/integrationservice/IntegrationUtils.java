/* Stand-in for the platform's IntegrationUtils: reads back the integration mode that travels on the record. */
package net.sysaza.integrationservice;

import org.bson.Document;

public class IntegrationUtils {
    /** The record's field that carries the mode while an integration logic block runs. */
    static final String MODE_FIELD = "nwIntegrationMode";

    private IntegrationUtils() {
    }

    /** The mode on the record, or null when it has none. */
    public static IntegrationMode deriveIntegrationMode(final Document inputDoc) {
        final Object mode = inputDoc == null ? null : inputDoc.get(MODE_FIELD);
        for (final IntegrationMode value : IntegrationMode.values()) {
            if (value == mode || value.name().equalsIgnoreCase(String.valueOf(mode))) {
                return value;
            }
        }
        return null;
    }
}
