/*
 * Stand-in for the platform's DataItemType: the type of a data item. Its value is the type's text in a definition
 * ("Schema Lookup" for a table lookup, which "TableLookup" names too); "Schema" is an item whose value is a record of
 * another table (a sub table or a component), "ListLookup" is read as Text (a text item with a list lookup).
 */
package net.sysaza.metadata.listlookups;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

public enum DataItemType {
    Address("Address"), Attachment("Attachment"), Calendar("Calendar"), Color("Color"), Currency("Currency"),
    Date("Date"), DateTime("DateTime"), Email("Email"), ID("ID"), Label("Label"), Link("Link"), Name("Name"),
    Number("Number"), Phone("Phone"), Picture("Picture"), Schema("Schema"), TableLookup("Schema Lookup"),
    Text("Text"), TextArea("TextArea"), TextEditor("TextEditor"), Time("Time"), TrueFalse("TrueFalse");

    private final String value;

    DataItemType(final String value) {
        this.value = value;
    }

    /** The type of that value or constant name; null for null or an unknown type. */
    @NwDataEnumValueOf
    public static DataItemType getEnum(final String value) {
        if ("ListLookup".equals(value)) {
            return Text;
        }
        for (final DataItemType type : values()) {
            if (type.value.equals(value) || type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }

    @NwDataEnumValueFrom
    public String getValue() {
        return value;
    }

    public boolean isNumber() {
        return this == Number;
    }

    public boolean isText() {
        return this == Text || this == TextArea || this == TextEditor;
    }
}
