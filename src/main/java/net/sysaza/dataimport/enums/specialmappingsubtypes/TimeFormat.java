/*
 * Pairs each configured date, time, date-time or duration format name with the pattern string that
 * getFormat returns. get resolves a name ignoring case, so "Month-Day-Year" gives MONTH_DAY_YEAR,
 * and an unknown or empty name gives INVALID. CUSTOM and INVALID carry an empty pattern.
 */
package net.sysaza.dataimport.enums.specialmappingsubtypes;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Some formats work for Date Format and Time Format
 */
public enum TimeFormat implements SubType {
    /**
     * Each bracketed group is one accepted layout with "/" between fields; each date-time group
     * joins a date layout to a time-standard or time-military layout, e.g. every DATETIME_MDY
     * group starts with M/d/yyyy.
     */
    DAY_MONTH_YEAR("day-month-year", "[d/M/yyyy][d/M/yy]"),
    DAY_YEAR_MONTH("day-year-month", "[d/yyyy/M][d/yy/M]"),
    MONTH_DAY_YEAR("month-day-year","[M/d/yyyy][M/d/yy]"),
    MONTH_YEAR_DAY("month-year-day","[M/yyyy/d][M/yy/d]"),
    YEAR_DAY_MONTH("year-day-month","[yyyy/d/M][yy/d/M]"),
    YEAR_MONTH_DAY("year-month-day","[yyyy/M/d][yy/M/d]"),
    TIME_STANDARD("time-standard","[h[h]/mm/ss[/]a][h[h]/mm[/]a]"),
    TIME_MILITARY("time-military","[H/mm/ss][H/mm]"),
    TIME_BEST_GUESS("time-bestguess","[h[h]/mm/ss[/]a][h[h]/mm[/]a][H/mm/ss][H/mm]"),
    DATETIME_DMY("datetime-dmy", "[d/M/yyyy/h[h]/mm/ss[/]a][d/M/yyyy/h[h]/mm[/]a][d/M/yyyy/H/mm/ss][d/M/yyyy/H/mm]"),
    DATETIME_DYM("datetime-dym","[d/yyyy/M/h[h]/mm/ss[/]a][d/yyyy/M/h[h]/mm[/]a][d/yyyy/M/H/mm/ss][d/yyyy/M/H/mm]"),
    DATETIME_MYD("datetime-myd","[M/yyyy/d/h[h]/mm/ss[/]a][M/yyyy/d/h[h]/mm[/]a][M/yyyy/d/H/mm/ss][M/yyyy/d/H/mm]"),
    DATETIME_MDY("datetime-mdy","[M/d/yyyy/h[h]/mm/ss[/]a][M/d/yyyy/h[h]/mm[/]a][M/d/yyyy/H/mm/ss][M/d/yyyy/H/mm]"),
    DATETIME_YMD("datetime-ymd","[yyyy/M/d/h[h]/mm/ss[/]a][yyyy/M/d/h[h]/mm[/]a][yyyy/M/d/H/mm/ss][yyyy/M/d/H/mm]"),
    DATETIME_YDM("datetime-ydm","[yyyy/d/M/h[h]/mm/ss[/]a][yyyy/d/M/h[h]/mm[/]a][yyyy/d/M/H/mm/ss][yyyy/d/M/H/mm]"),

    /**
     * Single-unit duration codes; the compound formats below chain them with "/" from the largest
     * unit down, e.g. DURATION_HMS is the HOUR, MIN and SEC codes.
     */
    DURATION_MILLI("duration-milli","A"),
    DURATION_SEC("duration-sec","S"),
    DURATION_MIN("duration-min","M"),
    DURATION_HOUR("duration-hour","H"),
    DURATION_DAY("duration-day","D"),
    DURATION_MONTH("duration-month","Mm"),
    DURATION_YEAR("duration-year","Y"),

    DURATION_MS("duration-ms","M/S"),
    DURATION_HMS("duration-hms","H/M/S"),
    DURATION_DHMS("duration-dhms","D/H/M/S"),
    DURATION_MDHMS("duration-mdhms","Mm/D/H/M/S"),
    DURATION_YMDHMS("duration-ymdhms","Y/Mm/D/H/M/S"),
    CUSTOM("custom",""),
    INVALID("invalid","");


    /**
     * Keys are the lowercase values, and get looks them up after lowering its input, so a value
     * with capitals could never be found; two equal values would make the collector throw while
     * the enum loads.
     */
    private final static Map<String, TimeFormat> ENUMS_BY_VALUE =
            Stream.of(TimeFormat.values()).collect(Collectors.toUnmodifiableMap(TimeFormat::getValue, type -> type));

    private final String value;
    private final String format;

    TimeFormat(String value, String format){
        this.value = value;
        this.format = format;
    }

    public String getValue() {
        return this.value;
    }

    public static TimeFormat get(String value) {
        if (StringUtils.isEmpty(value)) {
            return TimeFormat.INVALID;
        }
        return TimeFormat.ENUMS_BY_VALUE.getOrDefault(value.toLowerCase(), TimeFormat.INVALID);
    }

    public String getFormat() {
        return format;
    }

}
