package net.sysaza.datasource;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Kinds of data source: S3 is the attachments of a record (the default), SFTP and EXTERNAL an SFTP server. */
public enum DataSourceTypes {

   S3("S3", "S3"),
   SFTP("SFTP", "SFTP"),
   EXTERNAL("EXTERNAL", "External");

   /**
    * Keyed by value, not display, so "EXTERNAL" is found but "External" is not. toUnmodifiableMap
    * throws on duplicate keys, so the values must stay distinct.
    */
   private static final Map<String, DataSourceTypes> ENUMS =
      Stream.of(values()).collect(Collectors.toUnmodifiableMap(DataSourceTypes::getValue, type -> type));

   private final String value;
   private final String display;

   DataSourceTypes(final String value, final String display) {
      this.value = value;
      this.display = display;
   }

   @NwDataEnumValueFrom
   public String getValue() {
      return value;
   }

   public String getDisplay() {
      return display;
   }

   /** The type stored as value; null, "DEFAULT" and unknown values give S3. */
   @NwDataEnumValueOf
   public static DataSourceTypes get(@Nullable final String value) {
      // The null check is needed because the unmodifiable map throws NullPointerException on a
      // null key. Lookup is case-sensitive, so "sftp" gives S3.
      return value == null ? S3 : ENUMS.getOrDefault(value, S3);
   }
}
