/* Stand-in for the platform's LogicBlockDataUtils: lenient conversions of record values for logic blocks. */
package net.sysaza.dataaccess.logicblocks;

import java.math.BigDecimal;

public class LogicBlockDataUtils {
    /** The value as an Integer: a number's int value, a numeric text parsed (decimals cut), otherwise null. */
    public static Integer getSafeInteger(final Object value) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null || value.toString().isBlank()) {
            return null;
        }
        try {
            return new BigDecimal(value.toString().trim()).intValue();
        } catch (final NumberFormatException ex) {
            return null;
        }
    }
}
