/*
 * Describes cells that hold several selected values: each constant pairs a configured name with
 * the separator between values. parse splits a cell on that separator and converts each trimmed
 * piece by the target field type. Callers resolve the name with get, then call parse on the
 * constant it returns.
 */
package net.sysaza.dataimport.enums.specialmappingsubtypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public enum MultiSelect implements SubType{
    COMMA("Comma Delimited", ","),
    SEMICOLON("Semicolon Delimited", ";"),
    PIPE("Pipe Delimited", "|"),
    SLASH("Slash Delimited", "/"),
    DASH("Dash Delimited", "-"),
    UNDERSCORE("Underscore Delimited", "_"),
    AT("At-Symbol Delimited", "@"),
    INVALID("Invalid", "");


    private final static Map<String, MultiSelect> enumMap =
            Stream.of(MultiSelect.values()).collect(Collectors.toUnmodifiableMap(MultiSelect::getValue, type -> type));

    private final String value;
    private final String delimiter;

    private MultiSelect(String value, String delimiter){
        this.value = value;
        this.delimiter = delimiter;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Matches the full configured name exactly, e.g. "Pipe Delimited" gives PIPE; null, empty or
     * unknown names give INVALID.
     */
    public static MultiSelect get(String value) {
        if(StringUtils.isEmpty(value)){
            return MultiSelect.INVALID;
        }
        return MultiSelect.enumMap.getOrDefault(value, MultiSelect.INVALID);
    }

    public List<Object> parse(String rawMultiSelect, String type) throws NwException {
        List<Object> selectList = new ArrayList<>();
        // Pattern.quote makes the delimiter literal, so "|" splits only on pipes and does not act
        // as regex alternation; split also drops trailing empty pieces, so "a,b,," yields two
        // values.
        String[] multiSelectValues = rawMultiSelect.split(Pattern.quote(this.delimiter));
        for(String multiSelectValue : multiSelectValues){
            multiSelectValue = multiSelectValue.trim();
            // Type is matched ignoring case, e.g. COMMA with "true, no ,TRUE" and type "TrueFalse"
            // gives [true, false, true], since Boolean.valueOf accepts only "true".
            switch(type.toLowerCase()){
                case "truefalse":
                    selectList.add(Boolean.valueOf(multiSelectValue));
                    break;
                case "number":
                    selectList.add(DataUtils.getSafeNumber(multiSelectValue));
                    break;
                case "bigdecimal":
                case "date":
                case "datetime":
                case "duration":
                case "text":
                default:
                    selectList.add(multiSelectValue);
            }
        }
        return selectList;
    }
}
