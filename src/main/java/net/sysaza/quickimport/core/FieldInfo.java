/*
 * Immutable description of one table field: its name, type, duration flag and, for table lookups,
 * how the related table is searched. Instances are made only through the nested Builder, and build
 * copies its current values into the final fields. A field is either plain or a sub-field named
 * "parent.sub", in which case the parent and sub parts are also kept separately.
 */
package net.sysaza.quickimport.core;

import java.util.Objects;

import net.sysaza.metadata.listlookups.DataItemType;

import org.checkerframework.checker.nullness.qual.NonNull;

public class FieldInfo {

    private final String fieldName;
    private final String parentField;
    private final String subField;
    private final DataItemType fieldType;
    private final boolean isDuration;
    private final TableLookupFieldInfo tableLookupInfo;

    private FieldInfo(final Builder builder){
        this.fieldName = builder.fieldName;
        this.fieldType = builder.fieldType;
        this.parentField = builder.parentField;
        this.subField = builder.subField;
        this.isDuration = builder.isDuration;
        this.tableLookupInfo = builder.tableLookupInfo;
    }

    public String getFieldName(){
        return fieldName;
    }

    public String getParentField(){return parentField;}

    public String getSubField() { return subField; }

    public DataItemType getFieldType(){
        return fieldType;
    }

    public boolean isDuration() {
        return isDuration;
    }

    public boolean isTableLookup(){
        // The result depends only on the type. tableLookupInfo can still be null if the builder
        // was never given one.
        return fieldType == DataItemType.TableLookup;
    }

    public TableLookupFieldInfo getTableLookupInfo(){
        return tableLookupInfo;
    }

    public boolean isCurrency(){
        return fieldType == DataItemType.Currency;
    }

    public static class Builder{

        private String fieldName;
        private String parentField;
        private String subField;
        private DataItemType fieldType;
        private boolean isDuration = false;
        private TableLookupFieldInfo tableLookupInfo;

        public Builder setFieldName(final String fieldName){
            this.fieldName = fieldName;
            return this;
        }

        /**
         * For example, ("address", "city") gives the name "address.city". The one-argument form
         * does not touch parentField or subField, so they stay null unless this form was called.
         */
        public Builder setFieldName(final String parentField, final String subField){
            this.parentField = parentField;
            this.subField = subField;
            this.fieldName = parentField + "." + subField;
            return this;
        }

        public Builder setFieldType(final DataItemType fieldType){
            this.fieldType = fieldType;
            return this;
        }

        public Builder setIsDuration(final boolean isDuration){
            this.isDuration = isDuration;
            return this;
        }

        public Builder setTableLookupInfo(final @NonNull TableLookupFieldInfo tableLookupInfo){
            Objects.requireNonNull(tableLookupInfo, "Table Lookup Info cannot be null.");
            this.tableLookupInfo = tableLookupInfo;
            return this;
        }

        /**
         * Each call creates a new FieldInfo from the builder's current values, so one builder can
         * produce several instances.
         */
        public FieldInfo build(){
            return new FieldInfo(this);
        }
    }


}
