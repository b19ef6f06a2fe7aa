/*
 * Ordered collection of a table's FieldInfo entries, keyed by field name. It supports iteration,
 * filtering into a new TableInfo, and the parent-field test used to pick template columns.
 */
package net.sysaza.quickimport.core;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TableInfo {

    private final LinkedHashMap<String, FieldInfo> fields;

    public TableInfo(){
        fields = new LinkedHashMap<>();
    }

    public TableInfo addFieldInfo(final @NonNull FieldInfo fieldInfo){
        // An entry with a name already present replaces the old one but keeps its original
        // position in iteration order.
        fields.put(fieldInfo.getFieldName(), fieldInfo);
        return this;
    }

    public @NonNull Map<String,FieldInfo> getFields(){
        return Collections.unmodifiableMap(fields);
    }

    public @Nullable FieldInfo getFieldInfo(final @NonNull String field){
        return fields.get(field);
    }

    public void forEach(final @NonNull Consumer<FieldInfo> consumer){
        fields.values().forEach(consumer);
    }

    public void forEach(final @NonNull Predicate<FieldInfo> filter, final @NonNull Consumer<FieldInfo> consumer){
        fields.values().stream().filter(filter).forEach(consumer);
    }

    /**
     * The copy shares the same FieldInfo objects and keeps their order.
     */
    public TableInfo getFilteredCopy(final @NonNull Predicate<FieldInfo> filter){
        final TableInfo filtered = new TableInfo();
        forEach(filter, filtered::addFieldInfo);
        return filtered;
    }

    public static boolean containsParentField(FieldInfo field, Collection<String> filter) {
        // An empty filter accepts every field.
        if(filter.isEmpty()) {
            return true;
        }

        // A sub-field matches by its parent, so "address.city" with parent "address" passes the
        // filter {"address"}.
        String toMatch = field.getParentField() != null ? field.getParentField() : field.getFieldName();

        return filter.contains(toMatch);
    }
}
