/*
 * Stand-in for the platform's query evaluation: decides whether a record matches one of the platform's query
 * Documents and sorts records by a sort list. Operators: plain equality, $and, $or, $ne, $gt, $ge, $lt, $le, $in,
 * $like (% wildcards, else substring), $nocase (case-insensitive equality, or a flag beside $like), $empty,
 * $notempty, $multi / $multini (a multi-value field holds any / none of the values), and keys "$ex_Field:Sub" (Sub of
 * the composite value in Field, or of the record that the lookup Field points to, through a resolver; on a join
 * table's rows "Table$$ex_Field:Sub" is that of "Table$Field"). Values compare as numbers when both are numbers (or
 * numeric text beside a number), as dates when one is a date, else as text. A list value matches when one of its
 * elements does.
 */
package net.sysaza.nwdb;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.bson.Document;

public final class QueryMatcher {
    private QueryMatcher() {
    }

    public static boolean matches(final Document record, final Document filter) {
        return matches(record, filter, null);
    }

    /**
     * @param lookup resolves {@code $ex_Field:Sub} when Field holds another record's nwId: (Field, nwId) → that
     *               record, or null. May be null.
     */
    public static boolean matches(final Document record, final Document filter,
            final BiFunction<String, String, Document> lookup) {
        if (filter == null) {
            return true;
        }
        for (final Map.Entry<String, Object> e : filter.entrySet()) {
            final String key = e.getKey();
            final boolean ok;
            if ("$and".equals(key)) {
                ok = list(e.getValue()).stream().allMatch(f -> matches(record, (Document) f, lookup));
            } else if ("$or".equals(key)) {
                ok = list(e.getValue()).stream().anyMatch(f -> matches(record, (Document) f, lookup));
            } else if (key.startsWith("$ex_")) {
                ok = test(extended(record, key.substring(4), lookup), e.getValue());
            } else if (key.contains("$$ex_")) {
                ok = test(extended(record, key.replace("$$ex_", "$"), lookup), e.getValue());
            } else if (key.startsWith("$")) {
                throw new IllegalArgumentException("unsupported query key " + key);
            } else {
                ok = test(record.get(key), e.getValue());
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Sorts by "Field" (ascending) and "-Field" (descending); missing values come first. */
    public static List<Document> sort(final List<Document> records, final List<String> sortOrder) {
        final List<Document> sorted = new ArrayList<>(records);
        if (sortOrder == null || sortOrder.isEmpty()) {
            return sorted;
        }
        Comparator<Document> order = (a, b) -> 0;
        for (final String s : sortOrder) {
            final boolean desc = s.startsWith("-");
            final String field = desc ? s.substring(1) : s;
            final Comparator<Document> c = (a, b) -> compare(a.get(field), b.get(field));
            order = order.thenComparing(desc ? c.reversed() : c);
        }
        sorted.sort(order);
        return sorted;
    }

    /** The value of "Field:Sub": Sub of Field's composite value(s), or of the record(s) Field points to. */
    private static Object extended(final Document record, final String path, final BiFunction<String, String, Document> lookup) {
        final int colon = path.indexOf(':');
        final String field = colon < 0 ? path : path.substring(0, colon);
        final Object value = record.get(field);
        if (colon < 0) {
            return value;
        }
        final String sub = path.substring(colon + 1);
        if (value instanceof List<?> items) {
            final List<Object> subs = new ArrayList<>();
            items.forEach(item -> subs.add(subValue(field, item, sub, lookup)));
            return subs;
        }
        return subValue(field, value, sub, lookup);
    }

    private static Object subValue(final String field, final Object value, final String sub,
            final BiFunction<String, String, Document> lookup) {
        if (value instanceof Document doc) {
            return doc.get(sub);
        }
        if (value == null || lookup == null) {
            return null;
        }
        final Document target = lookup.apply(field, value.toString());
        return target == null ? null : target.get(sub);
    }

    /** Whether a record value satisfies a filter value (an operator Document or a value to equal). */
    private static boolean test(final Object actual, final Object expected) {
        if (!(expected instanceof Document ops) || ops.isEmpty() || !ops.keySet().iterator().next().startsWith("$")) {
            return equal(actual, expected);
        }
        final boolean noCase = ops.containsKey("$nocase");
        for (final Map.Entry<String, Object> op : ops.entrySet()) {
            final Object v = op.getValue();
            final boolean ok = switch (op.getKey()) {
                case "$ne" -> !equal(actual, v);
                case "$gt" -> any(actual, a -> a != null && compare(a, v) > 0);
                case "$ge" -> any(actual, a -> a != null && compare(a, v) >= 0);
                case "$lt" -> any(actual, a -> a != null && compare(a, v) < 0);
                case "$le" -> any(actual, a -> a != null && compare(a, v) <= 0);
                case "$in" -> list(v).stream().anyMatch(x -> equal(actual, x));
                case "$like" -> any(actual, a -> a != null && like(a.toString(), String.valueOf(v), noCase));
                case "$nocase" -> ops.containsKey("$like") || !(v instanceof String)
                        || any(actual, a -> a != null && a.toString().equalsIgnoreCase((String) v));
                case "$empty" -> isEmpty(actual);
                case "$notempty" -> !isEmpty(actual);
                case "$multi" -> list(v).stream().anyMatch(x -> equal(actual, x));
                case "$multini" -> list(v).stream().noneMatch(x -> equal(actual, x));
                default -> throw new IllegalArgumentException("unsupported query operator " + op.getKey());
            };
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean equal(final Object actual, final Object expected) {
        if (actual instanceof List<?> items && !(expected instanceof List<?>)) {
            return items.stream().anyMatch(a -> equal(a, expected));
        }
        if (actual == null || expected == null) {
            return actual == null && expected == null;
        }
        if (actual instanceof Map || expected instanceof Map || actual instanceof List) {
            return Objects.equals(actual, expected);
        }
        return compare(actual, expected) == 0;
    }

    private static boolean any(final Object actual, final Predicate<Object> test) {
        return actual instanceof List<?> items ? items.stream().anyMatch(test) : test.test(actual);
    }

    private static boolean isEmpty(final Object value) {
        return value == null || value.toString().isBlank() || value instanceof Collection<?> c && c.isEmpty()
                || value instanceof Map<?, ?> m && m.isEmpty();
    }

    private static boolean like(final String value, final String pattern, final boolean noCase) {
        if (!pattern.contains("%")) {
            return noCase ? value.toLowerCase().contains(pattern.toLowerCase()) : value.contains(pattern);
        }
        final StringBuilder regex = new StringBuilder();
        for (final String part : pattern.split("%", -1)) {
            regex.append(Pattern.quote(part)).append(".*");
        }
        regex.setLength(regex.length() - 2);
        return Pattern.compile(regex.toString(), noCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
                .matcher(value).matches();
    }

    private static List<?> list(final Object value) {
        return value instanceof List<?> l ? l : value == null ? List.of() : List.of(value);
    }

    /** Numbers as numbers, dates as dates, else text; null first. */
    static int compare(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == null ? b == null ? 0 : -1 : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            final BigDecimal x = number(a);
            final BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date || b instanceof Date || a instanceof TemporalAccessor || b instanceof TemporalAccessor) {
            final Instant x = instant(a);
            final Instant y = instant(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(final Object value) {
        if (value instanceof Number n) {
            return n instanceof BigDecimal d ? d : new BigDecimal(n.toString());
        }
        try {
            return value instanceof String s ? new BigDecimal(s.trim()) : null;
        } catch (final NumberFormatException ex) {
            return null;
        }
    }

    private static Instant instant(final Object value) {
        if (value instanceof Date d) {
            return d.toInstant();
        }
        if (value instanceof Instant i) {
            return i;
        }
        if (value instanceof LocalDate d) {
            return d.atStartOfDay().toInstant(ZoneOffset.UTC);
        }
        if (value instanceof LocalDateTime d) {
            return d.toInstant(ZoneOffset.UTC);
        }
        if (value instanceof OffsetDateTime d) {
            return d.toInstant();
        }
        final String s = value.toString().trim();
        for (final Function<String, Instant> parse : List.<Function<String, Instant>>of(Instant::parse,
                t -> OffsetDateTime.parse(t).toInstant(), t -> LocalDateTime.parse(t).toInstant(ZoneOffset.UTC),
                t -> LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC))) {
            try {
                return parse.apply(s);
            } catch (final RuntimeException ex) {
                // try the next form
            }
        }
        return null;
    }
}
