/* Stand-in for the platform's DataUtils: lenient reads of Document values, with the caller's default. */
package net.sysaza.utilities;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public final class DataUtils {
    private DataUtils() {
    }

    public static String getDocString(final Document doc, final String key, final String defaultValue) {
        final Object value = doc == null ? null : doc.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static boolean getDocBool(final Document doc, final String key, final boolean defaultValue) {
        final Object value = doc == null ? null : doc.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static long getDocGenericLongNumber(final Document doc, final String key, final long defaultValue) {
        final Object value = doc == null ? null : doc.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        final Number number = value instanceof String ? getSafeNumber((String) value) : null;
        return number == null ? defaultValue : number.longValue();
    }

    @SuppressWarnings("unchecked")
    public static Document getDocument(final Document doc, final String key, final Document defaultValue) {
        final Object value = doc == null ? null : doc.get(key);
        if (value instanceof Document) {
            return (Document) value;
        }
        return value instanceof Map ? new Document((Map<String, Object>) value) : defaultValue;
    }

    /** The list stored under key itself (callers change its elements in place), else the default. */
    @SuppressWarnings("unchecked")
    public static List<Document> getDocList(final Document doc, final String key, final List<Document> defaultValue) {
        final Object value = doc == null ? null : doc.get(key);
        return value instanceof List ? (List<Document>) value : defaultValue;
    }

    /** The number written in value (an Integer, Long or Double, whichever fits), or null when it is none. */
    public static Number getSafeNumber(final String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            final BigDecimal number = new BigDecimal(value.trim());
            if (number.stripTrailingZeros().scale() > 0) {
                return number.doubleValue();
            }
            final long whole = number.longValueExact();
            return whole == (int) whole ? (Number) (int) whole : (Number) whole;
        } catch (final ArithmeticException | NumberFormatException ex) {
            return null;
        }
    }
}
