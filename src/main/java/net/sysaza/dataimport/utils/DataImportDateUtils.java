/*
 * Converts date, time, date-time and duration text from import files into ISO strings or
 * millisecond counts. prepForInHouseFormatting normalises raw dates before a formatter is applied:
 * it turns separators into slashes and month names into numbers. Durations use a slash-separated
 * format of unit tokens, mapped into ISO-8601 period and duration strings.
 */
package net.sysaza.dataimport.utils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import net.sysaza.utilities.NwDateUtils;

import org.apache.commons.lang3.StringUtils;

public class DataImportDateUtils {

  /**
   * Index in convertDuration's isoFormat array where each format token's number goes. "Mm" is
   * months and "M" is minutes.
   */
  private static final Map<String, Integer> DURATION_LOCATIONS = new HashMap<>();
  private static final long MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;

  static {
    DURATION_LOCATIONS.put("Y", 1);
    DURATION_LOCATIONS.put("Mm", 3);
    DURATION_LOCATIONS.put("D", 5);
    DURATION_LOCATIONS.put("H", 9);
    DURATION_LOCATIONS.put("M", 11);
    DURATION_LOCATIONS.put("S", 13);
  }

  /**
   * The lookarounds apply only to the hyphen: a hyphen that is not first and does not follow a
   * comma, hyphen, space, colon or slash becomes a slash, so a leading minus is kept. Every comma,
   * space and colon becomes a slash as well.
   */
  private final static String DELIMITER_REGEX = "(?!^)(?<!(,|-| |:|/))-|,| |:";

  private DataImportDateUtils() {
    throw new AssertionError("Utilities Class");
  }

  /**
   * For example, "12-Jan-2020 10:30" gives "12/1/2020/10/30".
   */
  public static String prepForInHouseFormatting(final String dateIn) {
    String parsedDate = dateIn.toUpperCase();
    parsedDate = replaceDelimiters(parsedDate);
    parsedDate = convertTextDates(parsedDate);
    return parsedDate.toUpperCase();
  }

  /**
   * UTC is used when no zone is passed, and the zone is applied only if the formatter has none of
   * its own.
   */
  public static String parseDateTime(final String dateTime, DateTimeFormatter format, String zone) {

    if (zone == null) {
      zone = "UTC";
    }
    if (format.getZone() == null) {
      format = format.withZone(ZoneId.of(zone));
    }
    final ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateTime, format);
    return NwDateUtils.toISODateTime(zonedDateTime.toInstant().toEpochMilli());
  }

  public static String parseDate(final String date, final DateTimeFormatter format) {
    return LocalDate.parse(date, format).toString();
  }

  public static long parseTime(final String time, final DateTimeFormatter format) {

    // The input is uppercased so that lowercase am/pm matches the formatter. Because the result is
    // milliseconds since midnight, "13:45" gives 49,500,000.
    final LocalTime localTime = LocalTime.parse(StringUtils.upperCase(time), format);
    return localTime.toSecondOfDay() * 1000L;
  }

  /**
   * Format "A" means the input is already milliseconds. Months count as 31 days and years as 365.
   * For example, "1/2/30" with format "D/H/M" gives 86,400,000 plus 9,000,000, which is
   * 95,400,000.
   */
  public static long parseDuration(final String durationIn, final String rawFormat) {

    if (StringUtils.equals(rawFormat, "A")) {
      return Long.parseLong(durationIn);
    }
    final String[] parsedFormats = convertDuration(durationIn, rawFormat);

    final Period periodOut = Period.parse(parsedFormats[0]);
    final Duration durationOut = Duration.parse(parsedFormats[1]);

    final long years = periodOut.getYears();
    final long months = periodOut.getMonths();
    final long days = periodOut.getDays() + (months * 31) + (years * 365);
    return durationOut.toMillis() + (days * MILLISECONDS_IN_DAY);
  }

  public static String replaceDelimiters(String dateIn) {
    // "//" is replaced in a single pass, so three slashes in a row shrink to two, not one.
    dateIn = dateIn.replaceAll(DELIMITER_REGEX, "/");
    return dateIn.replaceAll("//", "/");
  }

  public static String[] convertDuration(final String duration, final String format) {

    final String[] durationParts = duration.split("/");
    final String[] formatParts = format.split("/");

    // Joined, the defaults read "P0Y0M0D:P0DT0H0M0S", and the colon splits them into a Period and
    // a Duration string. A format token outside DURATION_LOCATIONS unboxes null and throws
    // NullPointerException.
    final String[] isoFormat = new String[]
      {"P", "0", "Y", "0", "M", "0", "D", ":", "P0DT", "0", "H", "0", "M", "0", "S"};
    for (int i = 0; i < durationParts.length; i++) {
      String durationPart = durationParts[i];
      int location = DURATION_LOCATIONS.get(formatParts[i]);
      isoFormat[location] = durationPart;
    }

    final String fullParsed = StringUtils.join(isoFormat);
    return fullParsed.split(":");
  }

  private static String convertTextDates(String dateIn) {
    // Full month names come before abbreviations in each alternation, so "JANUARY" becomes "1"
    // rather than "1UARY". MAY has no shorter form.
    dateIn = dateIn.replaceAll("JANUARY|JAN", "1");
    dateIn = dateIn.replaceAll("FEBRUARY|FEB", "2");
    dateIn = dateIn.replaceAll("MARCH|MAR", "3");
    dateIn = dateIn.replaceAll("APRIL|APR", "4");
    dateIn = dateIn.replaceAll("MAY", "5");
    dateIn = dateIn.replaceAll("JUNE|JUN", "6");
    dateIn = dateIn.replaceAll("JULY|JUL", "7");
    dateIn = dateIn.replaceAll("AUGUST|AUG", "8");
    dateIn = dateIn.replaceAll("SEPTEMBER|SEP", "9");
    dateIn = dateIn.replaceAll("OCTOBER|OCT", "10");
    dateIn = dateIn.replaceAll("NOVEMBER|NOV", "11");
    dateIn = dateIn.replaceAll("DECEMBER|DEC", "12");
    return dateIn;
  }
}
