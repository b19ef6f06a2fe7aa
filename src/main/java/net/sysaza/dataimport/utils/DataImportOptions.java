package net.sysaza.dataimport.utils;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Parsed form of a mapping's free-text options (DataImportMappingOptions).
 * <p>
 * The text is a list of tokens separated by {@value #SEPARATOR}. A token that names an
 * {@link OptionType} (case-insensitive), alone or as {@code NAME=value}, is an option; the first
 * other token is the mapping's value (a custom date pattern, a composite sub-field, a lookup field).
 * Example: {@code "EmployeeCode;CASE"} or {@code "SUPPORT=Dept"}.
 * </p>
 */
public class DataImportOptions {

    public static final String SEPARATOR = ";";
    private static final String ASSIGN = "=";

    private final Map<OptionType, String> options = new EnumMap<>(OptionType.class);
    private String value;

    public DataImportOptions(@Nullable final String optionsRaw) {
        if (StringUtils.isBlank(optionsRaw)) {
            return;
        }
        // Blank tokens, such as those from ";;" or a trailing ";", are ignored.
        for (final String token : optionsRaw.split(SEPARATOR)) {
            final String trimmed = token.trim();
            // Only the part before "=" is looked up. "SUPPORT=Dept" stores SUPPORT with the value
            // "Dept".
            final OptionType option = OptionType.get(StringUtils.substringBefore(trimmed, ASSIGN));
            if (option != null) {
                // "CASE" and "CASE=" both store a null value but still count for hasOption. A
                // repeated option keeps the last value.
                options.put(option, StringUtils.trimToNull(StringUtils.substringAfter(trimmed, ASSIGN)));
            } else if (value == null && !trimmed.isEmpty()) {
                value = trimmed;
            }
        }
    }

    public boolean hasOption(final OptionType option) {
        return options.containsKey(option);
    }

    /**
     * @return the value given with the option ({@code NAME=value}), or null when it has none
     */
    public @Nullable String getOptionValue(final OptionType option) {
        return options.get(option);
    }

    public boolean hasValue() {
        return StringUtils.isNotEmpty(value);
    }

    public @Nullable String getValue() {
        return value;
    }

    public enum OptionType {
        /** Values are compared case-sensitively (table lookups, null profile). */
        CASE("CASE"),
        /** The lookup supports another lookup, grouped under the option's value. */
        SUPPORT("SUPPORT");

        private final String value;

        OptionType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null for an unknown or null name, which makes the token a value instead of an
         * option.
         */
        static @Nullable OptionType get(final String name) {
            for (final OptionType type : values()) {
                if (type.value.equalsIgnoreCase(StringUtils.trim(name))) {
                    return type;
                }
            }
            return null;
        }
    }
}
