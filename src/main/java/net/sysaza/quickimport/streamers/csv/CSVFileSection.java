package net.sysaza.quickimport.streamers.csv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class CSVFileSection {
    private final Map<Integer, String> parts = new HashMap<>();

    public void put(@NonNull Integer index, @NonNull String value) {
        this.parts.put(index, value);
    }

    public @Nullable String get(@NonNull Integer index) {
        return this.parts.get(index);
    }

    public void forEachPart(BiConsumer<Integer, String> reader) {
        this.parts.forEach(reader);
    }

    /**
     * A section with no parts also counts as empty, since zero nulls equals a size of zero.
     */
    public Boolean isEmptyRow() {
        // count null values in all row
        // if entire row is filled with null values
        // then this is an empty row
        return Collections.frequency(this.parts.values(), null) == this.parts.size();
    }
}
