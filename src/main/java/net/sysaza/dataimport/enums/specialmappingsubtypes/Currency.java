/*
 * Turns a configured currency sub-field name into a constant for the value, value with decimals,
 * code or decimals part, and gives INVALID for anything else.
 */
package net.sysaza.dataimport.enums.specialmappingsubtypes;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum Currency implements SubType {
    VALUE("CurrencyValue"),
    VALUE_DECIMAL("CurrencyValue_WithDecimals"),
    CODE("CurrencyCode"),
    DECIMALS("CurrencyDecimals"),
    INVALID("Invalid");


    private final static Map<String, Currency> enumMap =
            Stream.of(Currency.values()).collect(Collectors.toUnmodifiableMap(Currency::getValue, type -> type));

    private final String value;

    private Currency(String value){
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The match is exact and case-sensitive: "CurrencyCode" gives CODE, "currencycode" gives
     * INVALID, and null or "" also give INVALID.
     */
    public static Currency get(String type) {
        if(StringUtils.isEmpty(type)){
            return Currency.INVALID;
        }

        return enumMap.getOrDefault(type, Currency.INVALID);
    }


}
