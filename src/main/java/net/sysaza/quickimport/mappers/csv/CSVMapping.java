/*
 * Holds the two lookups that CSVMapper chains for each value: bridges from column index to header
 * name, and mappings from source field name to CSVMappingInfo. Adding an index or source field
 * that already exists replaces the earlier entry.
 */
package net.sysaza.quickimport.mappers.csv;

import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class CSVMapping {

    private final Map<Integer, String> bridges = new HashMap<>();

    private final Map<String, CSVMappingInfo> mappings = new HashMap<>();

    CSVMapping addBridge(@NonNull Integer index, @NonNull String sourceField) {
        this.bridges.put(
                index,
                sourceField
        );

        return this;
    }

    public @Nullable String getBridge(@NonNull Integer index) {
        return this.bridges.get(index);
    }

    public CSVMapping addMapping(@NonNull CSVMappingInfo info) {
        this.mappings.put(
                info.getSourceField(),
                info
        );

        return this;
    }

    /**
     * A null name, such as the result of a missing bridge, returns null directly.
     */
    public @Nullable CSVMappingInfo getMapping(String field) {
        if (field == null) {
            return null;
        }
        return this.mappings.get(field);
    }
}
