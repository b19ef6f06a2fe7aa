/*
 * Stand-in for the platform's DataDictBuilder: one data item of a table definition, read from its Document (the
 * keys are listed at the top of net.sysaza.dataaccess.BdmProcessor). The Builder checks the item's type.
 */
package net.sysaza.dataaccess.schemavalidate;

import org.bson.Document;

import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class DataDictBuilder {
    private final String name;
    private final DataItemType type;
    private final Document doc;
    private final String objectSchema;

    private DataDictBuilder(final String name, final DataItemType type, final Document doc) {
        this.name = name;
        this.type = type;
        this.doc = doc;
        final String schema = doc.getString("ObjectSchema");
        this.objectSchema = schema == null && (type == DataItemType.Name || type == DataItemType.Address)
                ? type.getValue() : schema;
    }

    public String getName() {
        return name;
    }

    /** The type's text: "Text", "Number", "Schema Lookup", "Currency", ... */
    public String getType() {
        return type.getValue();
    }

    public DataItemType getDataItemType() {
        return type;
    }

    /** Whether the value is a record of the item's object schema (a sub table or a component). */
    public boolean isBdm() {
        return (type == DataItemType.Schema || type == DataItemType.Name || type == DataItemType.Address)
                && objectSchema != null;
    }

    /** The field of the related table that a table lookup's value matches (nwId unless set). */
    public String getBdmField() {
        return type == DataItemType.TableLookup ? doc.get("BdmField", "nwId") : doc.getString("BdmField");
    }

    /** The table that a table lookup, or a text with a table relationship, refers to. */
    public String getBdmReference() {
        return type == DataItemType.TableLookup || getBdmRelationship() ? objectSchema : null;
    }

    public boolean getBdmRelationship() {
        return doc.get("BdmRelationship", false);
    }

    public String getObjectSchema() {
        return objectSchema;
    }

    public int getDataPrecision() {
        final Object precision = doc.get("DataPrecision");
        return precision instanceof Number number ? number.intValue() : 0;
    }

    public boolean getHasLookup() {
        return getLookup() != null && !getLookup().isEmpty();
    }

    /** The name of the item's list lookup. */
    public String getLookup() {
        return doc.getString("Lookup");
    }

    public boolean getMultipleLookup() {
        return doc.get("MultipleLookup", false);
    }

    /** The related table's field that a table lookup shows and searches by (null: the table's lookup field). */
    public String getPrimaryTypeAheadField() {
        return type == DataItemType.TableLookup ? doc.getString("LookupField") : null;
    }

    public boolean isDuration() {
        return type == DataItemType.Time && doc.get("Duration", false);
    }

    public static class Builder {
        private final String name;
        private final Document dataItemDoc;

        /** A data item from its Document; a null name is taken from the Document ("Name", else "DataItem"). */
        public Builder(final NwContext nwCtx, final String name, final Document dataItemDoc) {
            this.name = name;
            this.dataItemDoc = dataItemDoc;
        }

        public DataDictBuilder build() throws NwException {
            if (dataItemDoc == null) {
                throw MetadataStore.ErrorCode.UNKNOWN_DATA_ITEM.of(name);
            }
            final String itemName = name != null ? name : dataItemDoc.containsKey("Name")
                    ? dataItemDoc.getString("Name") : dataItemDoc.getString("DataItem");
            final String typeText = dataItemDoc.containsKey("Type") ? dataItemDoc.getString("Type")
                    : dataItemDoc.getString("DataItemType");
            final DataItemType type = DataItemType.getEnum(typeText);
            if (itemName == null || type == null) {
                throw MetadataStore.ErrorCode.BAD_DATA_ITEM.of(itemName, typeText);
            }
            return new DataDictBuilder(itemName, type, dataItemDoc);
        }
    }
}
