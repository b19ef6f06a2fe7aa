/*
 * Three named options, each with a display value used to read and write it. A static map built
 * once from those values turns a stored string back into its constant.
 */
package net.sysaza.dataexport;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

@NwDataEnabled
enum TimeStampNameOptions {

    DEFAULT("None"), BEGIN("Beginning"), END("End");

    private static final Map<String, TimeStampNameOptions> BY_VALUE;

    static {
        // Maps each display value to its constant, for example "End" to END; constants with an
        // empty value are filtered out so they cannot key the map.
        BY_VALUE = Stream.of(values())
            .filter(e -> StringUtils.isNotEmpty(e.getValue()))
            .collect(Collectors.toUnmodifiableMap(TimeStampNameOptions::getValue, eType -> eType));
    }

    private String value;

    private TimeStampNameOptions(final String value) {
        this.value = value;
    }

    @NwDataEnumValueFrom
    public String getValue() {
        return value;
    }

    @NwDataEnumValueOf
    public static TimeStampNameOptions get(final String type) {
        // Null, empty and unknown strings all give DEFAULT, as does a differently cased value such
        // as "end".
        if (StringUtils.isEmpty(type)) {
            return DEFAULT;
        }
        return BY_VALUE.getOrDefault(type, DEFAULT);
    }

}
