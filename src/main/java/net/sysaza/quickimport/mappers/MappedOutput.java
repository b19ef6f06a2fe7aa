/*
 * Collects one imported row as a two-level map, where a top-level key, usually the parent field,
 * holds a MappedOutputValue that stores values by sub key. Writers chain put calls. Readers either
 * iterate with forEach or look up a key with get, which returns null when the key is absent, or
 * with getStrict, which throws MISSING_MAPPING_FOR_FIELD instead.
 */
package net.sysaza.quickimport.mappers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.sysaza.quickimport.exceptions.QuickImportException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class MappedOutput {

    private final Map<String, MappedOutputValue> output = new HashMap<>();

    /**
     * A plain field uses its own name as the sub key, so put("name", "x") stores x under
     * name/name.
     */
    public MappedOutput put(@NonNull String key, @Nullable String value) {
        put(key, key, value);
        return this;
    }

    public MappedOutput put(@NonNull String key, @NonNull String subKey, @Nullable String value) {
        this.output.computeIfAbsent(
                key,
                k -> new MappedOutputValue()
        ).put(subKey, value);

        return this;
    }

    public void forEach(@NonNull BiConsumer<String, @Nullable MappedOutputValue> consumer) {
        this.output.forEach(consumer);
    }

    public Boolean isEmpty() {
        return this.output.isEmpty();
    }

    public @Nullable MappedOutputValue get(@NonNull String key) {
        return this.output.get(key);
    }

    public @NonNull MappedOutputValue getStrict(@NonNull String key) throws QuickImportException {
        MappedOutputValue value = this.output.get(key);

        if (value == null) {
            throw new QuickImportException(
                    QuickImportException.ErrorCode.MISSING_MAPPING_FOR_FIELD,
                    key
            );
        }

        return value;
    }
}
