package net.sysaza.quickimport.mappers;

import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The values of one mapped field, by sub-key (the field itself, or a part such as "CurrencyCode").
 */
public final class MappedOutputValue {

    /**
     * A HashMap, so get returns null both for an absent sub-key and for a stored null. A second
     * put under the same sub-key replaces the first value.
     */
    private final Map<String, @Nullable String> values = new HashMap<>();

    public void put(@NonNull String subKey, @Nullable String value) {
        this.values.put(subKey, value);
    }

    public @Nullable String get(@NonNull String subKey) {
        return this.values.get(subKey);
    }
}
