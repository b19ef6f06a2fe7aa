/*
 * Builds display strings for composite name and address objects held in BSON documents. A format
 * document lists up to ten field keys or composite line keys, which getLines collects in order.
 * getValue reads each field, and for the country, state and street lookups it may replace the
 * stored code with the lookup's description. address follows the format's line order, while name
 * follows the pattern's token order and uses the format only to decide which tokens appear; both
 * then join the values and normalise spacing and commas.
 */
package net.sysaza.dataimport.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sysaza.dataaccess.LookupProcessor;
import net.sysaza.dataimport.enums.DataImportCompObjPattern;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportCompObjProcessor {

  /**
   * Matches a comma with any surrounding whitespace, so name can rewrite every comma as exactly ",
   * ".
   */
  private static final Pattern COMMA = Pattern.compile("\\s*,\\s*");
  /**
   * Matches only a comma at the very end, which is left when the last name parts were empty.
   */
  private static final Pattern TRAILING_COMMA = Pattern.compile("\\s*,\\s*$");
  private static final Pattern MULTI_SPACES = Pattern.compile("\\s{2,}");
  /**
   * The first alternative collapses newline, whitespace, newline (a blank line) into one newline;
   * the second strips whitespace around a single newline.
   */
  private static final Pattern CARRIAGE = Pattern.compile("\\s*(\n)\\s+(\n)\\s*|\\s*(\n)\\s*");

  /**
   * Field keys whose stored value may be shown as a lookup description, mapped to the lookup name
   * passed to LookupProcessor; all other fields are returned as stored.
   */
  private static final Map<String, String> LOOKUPS = new HashMap<>();

  static {
    LOOKUPS.put("AddressCountry",         "Countries");
    LOOKUPS.put("AddressStreetDirection", "StreetDirection");
    LOOKUPS.put("AddressStreetType",      "StreetType");
    LOOKUPS.put("AddressPremiseType",     "PremiseType");
    LOOKUPS.put("AddressState",           "States");
  }

  /**
   * Composite line keys that expand into several fields printed on one line, in array order.
   */
  private static final Map<String, String[]> MULTIPART_LINE = new HashMap<>();

  static {
    MULTIPART_LINE.put("AddrLineDecomp", new String[] {"AddressStreetNumber", "AddressStreetDirection", "AddressStreetName", "AddressStreetType"});
    MULTIPART_LINE.put("AddrUsCityStateCountry", new String[] {"AddressCity", "AddressState", "AddressCountry"});
    MULTIPART_LINE.put("AddrCityStatePostal", new String[] {"AddressCity", "AddressState", "AddressPostalCode"});
    MULTIPART_LINE.put("AddrUsCityState", new String[] {"AddressCity", "AddressState"});
  }

  private DataImportCompObjProcessor() {
    throw new AssertionError("Static Utility Class");
  }

  /**
   * Each format line gives its field values joined by spaces, plus a trailing newline only for
   * ADDRESS_MULTI_LINE. For example, lines AddrUsCityState (Austin, TX) and AddressPostalCode
   * (78701) give "Austin TX \n 78701 \n", which trims to "Austin TX \n 78701" and becomes "Austin
   * TX\n78701".
   */
  public static String address(final NwContext nwCtx, final DataImportCompObjPattern pattern,
                               final Document compositeObj, final Document format) throws NwException {

    final ArrayList<String> parts = new ArrayList<>();
    final Set<String> lines = getLines(format);
    for (final String line: lines) {
      ArrayList<String> thisLine = new ArrayList<>();
      if (MULTIPART_LINE.containsKey(line)) {
        final String[] multiPartLine = MULTIPART_LINE.get(line);
        for (final String linePart: multiPartLine) {
          thisLine.add(getValue(nwCtx, compositeObj, linePart));
        }
      } else {
        thisLine.add(getValue(nwCtx, compositeObj, line));
      }
      if (pattern.equals(DataImportCompObjPattern.ADDRESS_MULTI_LINE)) {
        thisLine.add("\n");
      }
      parts.add(StringUtils.join(thisLine, " "));
    }

    String processed = StringUtils.join(parts, " ").trim();
    // CARRIAGE has to run before MULTI_SPACES, because MULTI_SPACES also matches whitespace runs
    // that contain newlines and would turn them into a plain space; empty fields leave blank lines
    // that are dropped here.
    processed = CARRIAGE.matcher(processed).replaceAll("\n");
    processed = MULTI_SPACES.matcher(processed).replaceAll(" ");

    return processed;
  }

  /**
   * Tokens come from the pattern and are kept only if a format line names them. For example,
   * tokens Last, ",", First with values Smith and John give "Smith , John", then "Smith, John";
   * with First empty, "Smith ," loses its trailing comma and becomes "Smith".
   */
  public static String name(final NwContext nwCtx, final DataImportCompObjPattern pattern,
                            final Document compositeObj, final Document format) throws NwException {

    final ArrayList<String> parts = new ArrayList<>();
    final Set<String> lines = getLines(format);
    for (final String formatPart: pattern.get()) {
      // Commas are kept even when the neighbouring values are empty; the regex passes below tidy
      // them.
      if (StringUtils.equalsAny(formatPart, ",")) {
        parts.add(formatPart);
      } else if (lines.contains(formatPart)) {
        parts.add(getValue(nwCtx, compositeObj, formatPart));
      }
    }

    String processed = StringUtils.join(parts, " ").trim();
    processed = TRAILING_COMMA.matcher(processed).replaceAll("");
    processed = COMMA.matcher(processed).replaceAll(", ");
    processed = MULTI_SPACES.matcher(processed).replaceAll(" ");

    return processed;
  }


  /**
   * Missing fields read as "". A lookup-backed field returns the LookupDescription of the entry
   * matching the stored value only when the main lookup has DisplayDesc set, otherwise the raw
   * value.
   */
  private static String getValue(final NwContext nwCtx, final Document compositeObj, final String formatPart)
      throws NwException {

    final String value = DataUtils.getDocString(compositeObj, formatPart, "");
    if (LOOKUPS.containsKey(formatPart)) {
      final Document lookup = LookupProcessor.getMainLookup(nwCtx, LOOKUPS.get(formatPart));
      if (lookup.getBoolean("DisplayDesc")) {
        final Document lookupKey = LookupProcessor.getLookup(nwCtx, LOOKUPS.get(formatPart), value);
        return DataUtils.getDocString(lookupKey, "LookupDescription", "");
      } else {
        return value;
      }
    } else {
      return value;
    }
  }

  /**
   * Reads FormatLine01 through FormatLine10, because i + 1 is left-padded to two digits. Empty
   * lines are skipped, and the LinkedHashSet keeps the first-seen order while dropping repeated
   * keys, so a field listed twice prints once.
   */
  private static Set<String> getLines(final Document format) {

    final Set<String> lines = new LinkedHashSet<>();
    for (int i = 0; i < 10; i++) {
      final String lineKey = "FormatLine" + StringUtils.leftPad(Integer.toString(i + 1), 2, "0");
      final String line = DataUtils.getDocString(format, lineKey, "");
      if (!StringUtils.isEmpty(line)) {
        lines.add(line);
      }
    }

    return lines;
  }

}
