/* Stand-in for the platform's NwDateUtils: the ISO forms in which dates are stored (date-times in UTC). */
package net.sysaza.utilities;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class NwDateUtils {
    private static final DateTimeFormatter ISO_DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private NwDateUtils() {
    }

    /** yyyy-MM-dd. */
    public static String toISOSimpleDate(final LocalDate date) {
        return date == null ? null : DateTimeFormatter.ISO_LOCAL_DATE.format(date);
    }

    /** yyyy-MM-ddTHH:mm:ss.SSSZ in UTC. */
    public static String toISODateTime(final long epochMillis) {
        return ISO_DATE_TIME.format(Instant.ofEpochMilli(epochMillis));
    }

    public static String toISODateTime(final Date date) {
        return date == null ? null : toISODateTime(date.getTime());
    }
}
