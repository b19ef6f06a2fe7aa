/*
 * Checks that each string caster, reached through getInstance, parses CSV text into its type,
 * returns the supplied default for empty text, and fails with a value cast error otherwise.
 */
package net.sysaza.quickimport.wranglers.casters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.sysaza.quickimport.exceptions.QuickImportException;

import org.junit.jupiter.api.Test;

/** Casters turn CSV text into values: empty text gives the default, bad text fails naming value and type. */
class CastersTest {

    @Test
    void castsTextAndUsesTheDefaultForEmptyText() {
        assertEquals(42, StringToIntegerCaster.getInstance().cast("42"));
        // Empty text is not parsed; the supplier is asked instead, so 7 comes back rather than a
        // cast failure.
        assertEquals(7, StringToIntegerCaster.getInstance().cast("", () -> 7));
        // Null text with no supplier gives null rather than an exception.
        assertNull(StringToIntegerCaster.getInstance().cast(null));
        assertEquals(2.5, StringToDoubleCaster.getInstance().cast("2.5"));
        assertEquals(true, StringToBooleanCaster.getInstance().cast("TRUE"));
    }

    @Test
    void badTextFailsWithAMessageNamingValueAndType() {
        final QuickImportException ex = assertThrows(QuickImportException.class,
                () -> StringToLongCaster.getInstance().cast("12x"));
        assertEquals(QuickImportException.ErrorCode.VALUE_CAST_ERROR, ex.getErrorCode());
        // The message quotes the raw text and uses the target type's simple name.
        assertEquals("The value \"12x\" cannot be converted to Long.", ex.getMessage());
    }
}
