/*
 * Describes how a table lookup field resolves values. The related table and the primary search
 * field are fixed at construction. The secondary and tertiary search fields are optional, set
 * through chained setters, and null until set.
 */
package net.sysaza.quickimport.core;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TableLookupFieldInfo {

    private final String relatedTable;
    private final FieldInfo primarySearchField;
    private FieldInfo secondarySearchField;
    private FieldInfo tertiarySearchField;

    public TableLookupFieldInfo(final @NonNull String relatedTable, final @NonNull FieldInfo field){
        this.relatedTable = relatedTable;
        this.primarySearchField = field;
    }

    /**
     * A later call replaces the earlier field, and passing null clears it.
     */
    public TableLookupFieldInfo setSecondarySearchField(final FieldInfo field){
        this.secondarySearchField = field;
        return this;
    }

    public TableLookupFieldInfo setTertiarySearchField(final FieldInfo field){
        this.tertiarySearchField = field;
        return this;
    }

    public @NonNull String getRelatedTable(){
        return relatedTable;
    }

    public @NonNull FieldInfo getPrimarySearchField(){
        return primarySearchField;
    }

    public @Nullable FieldInfo getSecondarySearchField(){
        return secondarySearchField;
    }

    public @Nullable FieldInfo getTertiarySearchField(){
        return tertiarySearchField;
    }
}
