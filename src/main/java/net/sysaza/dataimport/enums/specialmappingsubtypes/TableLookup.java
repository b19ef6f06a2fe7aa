/*
 * Turns a configured table lookup sub-type string into a constant naming what the lookup matches
 * on: nwId, value, several values, nwExternalId or a custom field.
 */
package net.sysaza.dataimport.enums.specialmappingsubtypes;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum TableLookup implements SubType {
    LOOKUP_BY_NWID("TableLookup_by_nwId"),
    LOOKUP_BY_VALUE("TableLookup_by_Value"),
    LOOKUP_BY_MULTI_VALUE("TableLookup_by_MultValue"),
    LOOKUP_BY_EXTERNAL_ID("TableLookup_by_nwExternalId"),
    LOOKUP_BY_CUSTOM_FIELD("CUSTOM"),
    EMPTY(""),
    INVALID("Invalid");



    private final static Map<String, TableLookup> enumMap =
            Stream.of(TableLookup.values()).collect(Collectors.toUnmodifiableMap(TableLookup::getValue, type -> type));

    private final String value;

    private TableLookup(String value){
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * A null or empty string gives EMPTY rather than INVALID, which keeps "not set" apart from an
     * unrecognised string; other strings must match exactly, case included.
     */
    public static TableLookup get(String type) {
        if(StringUtils.isEmpty(type)){
            return TableLookup.EMPTY;
        }

        return enumMap.getOrDefault(type, TableLookup.INVALID);
    }





}
