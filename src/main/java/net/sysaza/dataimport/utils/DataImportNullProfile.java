package net.sysaza.dataimport.utils;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.models.DataImportMappingsObject;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The source values that a mapping treats as "no value" (DataImportMappingsNullProfile).
 * <p>
 * A value equal to one of the tokens becomes null; the empty token {@code ""} also matches blank
 * cells. Tokens compare ignoring case unless the mapping's options carry {@code CASE}.
 * </p>
 */
public class DataImportNullProfile {

    private final List<String> nullValues = new ArrayList<>();
    /**
     * Set once any added options carry CASE, and never reset.
     */
    private boolean caseSensitive = false;

    public DataImportNullProfile() {
        // Empty profile: every value is kept
    }

    public DataImportNullProfile add(@Nullable final List<String> nullValues) {
        if (nullValues != null) {
            this.nullValues.addAll(nullValues);
        }
        return this;
    }

    public DataImportNullProfile add(@Nullable final DataImportOptions options) {
        if (options != null && options.hasOption(DataImportOptions.OptionType.CASE)) {
            caseSensitive = true;
        }
        return this;
    }

    /**
     * @return true if the value means "no value" for this profile
     */
    public boolean isNull(@Nullable final String value) {
        // Null, empty and whitespace-only values are all matched as "". With tokens ["N/A", ""],
        // the values "n/a" and "   " both become null unless CASE is set. Non-blank values are not
        // trimmed, so " N/A" does not match.
        final String toMatch = StringUtils.isBlank(value) ? "" : value;
        return nullValues.stream().anyMatch(token -> caseSensitive
                ? StringUtils.equals(token, toMatch) : StringUtils.equalsIgnoreCase(token, toMatch));
    }

    /**
     * Applies the null profile of a mapping to a source value.
     *
     * @param mapping  mapping whose profile applies
     * @param dataItem destination data item (the profile is the same for every type)
     * @param value    source value
     * @return null when the value is in the profile, else the value unchanged
     */
    public static @Nullable String process(final DataImportMappingsObject mapping, final DataDictBuilder dataItem,
                                           @Nullable final String value) {
        // Without a profile the value is returned unchanged.
        final DataImportNullProfile profile = mapping.getNullProfile();
        return profile != null && profile.isNull(value) ? null : value;
    }
}
