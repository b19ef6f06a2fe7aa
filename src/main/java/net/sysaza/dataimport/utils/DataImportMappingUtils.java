package net.sysaza.dataimport.utils;

import org.apache.commons.lang3.StringUtils;

public class DataImportMappingUtils {

    private DataImportMappingUtils() {
        throw new AssertionError("Utilities Class");
    }

    // Strings count as empty when they have no characters; other values only when null
    public static boolean isNullOrEmpty(Object o) {
        if (o instanceof String) {
            return StringUtils.isEmpty((String) o);
        }
        return o == null;
    }

    public static String cleanString(String str) {
        if (str == null) {
            return "";
        }
        // Null gives "". Trimming runs before BOM removal, so spaces that follow a leading BOM are
        // kept.
        return str.trim().replaceAll("[\uFEFF-\uFEFF]", ""); // Need to take care of BOM (Byte Order Mark)
    }

}
