/*
 * Stand-in for the platform's NwChameleonObject: a value that takes the type of a data item (a translatable value),
 * stored as { "DataItemName": name, "DataItemType": type value, "Value": value } through NwDataUtils.
 */
package net.sysaza.metadata.dataitemtypes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

@NwDataEnabled
public class NwChameleonObject {
    @NwDataField(key = "DataItemName")
    private String dataItemName;

    @NwDataField(key = "DataItemType")
    private DataItemType dataItemType;

    @NwDataField(key = "Value")
    private Object value;

    public DataItemType getDataItemType() {
        return dataItemType;
    }

    public String getDataItemName() {
        return dataItemName;
    }

    public Object getValue() {
        return value;
    }

    /** The value as text: several values are joined with commas; null stays null. */
    public String getValueAsString() {
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        return value == null ? null : String.valueOf(value);
    }

    /** Sets the value: one value as it is, several as a list. */
    public void setValues(final Object... values) {
        value = values == null || values.length == 0 ? null : values.length == 1 ? values[0] : Arrays.asList(values);
    }
}
