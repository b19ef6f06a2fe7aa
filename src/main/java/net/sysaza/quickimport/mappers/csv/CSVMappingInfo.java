/*
 * Describes how a source column maps onto output keys. The target field is fixed when the object
 * is built, while the optional parent and sub fields are set afterwards and may stay null.
 * CSVMapper replaces a null parent or sub field with the target name.
 */
package net.sysaza.quickimport.mappers.csv;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CSVMappingInfo {

    private final String sourceField;
    private final String targetField;
    private String parentField;
    private String subField;

    public CSVMappingInfo(@NonNull String sourceField, @NonNull String targetField) {
        this.sourceField = sourceField;
        this.targetField = targetField;
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public CSVMappingInfo setParentSubFields(@Nullable String parentField, @Nullable String subField) {
        this.parentField = parentField;
        this.subField = subField;
        return this;
    }

    @NonNull String getSourceField() {
        return this.sourceField;
    }

    @NonNull String getTargetField() {
        return this.targetField;
    }

    @Nullable String getParentField() {
        return this.parentField;
    }

    @Nullable String getSubField() {
        return this.subField;
    }
}
