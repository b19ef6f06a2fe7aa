/*
 * Checks how a mapping record's DataImportMappingOptions text is parsed into a plain value plus
 * named options. Also checks how DataImportNullProfile.process turns cell values listed in the
 * mapping's null profile into null. The helper builds every mapping through fromDoc, so option
 * parsing and quote handling run as they do when a stored record is read.
 */
package net.sysaza.dataimport.utils;

import static net.sysaza.dataimport.utils.DataImportOptions.OptionType.CASE;
import static net.sysaza.dataimport.utils.DataImportOptions.OptionType.SUPPORT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** A mapping's options text and null profile, as its record is read. */
class DataImportOptionsTest {

    /**
     * Builds a Header Name mapping from a Document. A null options text or profile is appended as
     * null, which lets tests cover absent settings.
     */
    private static DataImportMappingsObject mapping(final String options, final List<String> nullProfile) throws NwException {
        return DataImportMappingsObject.fromDoc(new Document("DataImportMappingType", "Header Name")
                .append("DataImportMappingOptions", options).append("DataImportMappingsNullProfile", nullProfile));
    }

    @Test
    void optionsSplitIntoValueAndNamedOptions() throws NwException {
        // Parts are separated by semicolons and trimmed, and option names match in any letter
        // case. Here "case" gives CASE with no value, "SUPPORT=Dept" gives SUPPORT with the value
        // Dept, and the remaining part becomes the plain value.
        final DataImportOptions options = mapping(" yyyy-MM-dd HH:mm:ss ; case ;SUPPORT=Dept", List.of()).getOptions();
        assertEquals("yyyy-MM-dd HH:mm:ss", options.getValue());
        assertTrue(options.hasOption(CASE));
        assertNull(options.getOptionValue(CASE));
        assertEquals("Dept", options.getOptionValue(SUPPORT));

        // A lone option name leaves no plain value, and the option itself has no value either.
        final DataImportOptions bare = mapping("SUPPORT", List.of()).getOptions();
        assertFalse(bare.hasValue());
        assertTrue(bare.hasOption(SUPPORT));
        assertNull(bare.getOptionValue(SUPPORT)); // the lookup then reports OPTION_IS_MISSING_VALUE

        // Null options text yields an empty result rather than an error.
        final DataImportOptions none = mapping(null, List.of()).getOptions();
        assertFalse(none.hasValue() || none.hasOption(CASE) || none.hasOption(SUPPORT));
    }

    @Test
    void nullProfileTurnsListedValuesIntoNull() throws NwException {
        // Without the CASE option, matching ignores letter case, so the cell n/a matches the N/A
        // token.
        final DataImportMappingsObject ignoringCase = mapping(null, List.of("\"\"", "N/A"));
        assertNull(DataImportNullProfile.process(ignoringCase, null, "n/a"));
        assertNull(DataImportNullProfile.process(ignoringCase, null, null)); // "" matches an empty cell
        assertEquals("Ann", DataImportNullProfile.process(ignoringCase, null, "Ann"));

        // With CASE, matching is exact: n/a passes through unchanged and only N/A becomes null.
        final DataImportMappingsObject withCase = mapping("CASE", List.of("N/A"));
        assertEquals("n/a", DataImportNullProfile.process(withCase, null, "n/a"));
        assertNull(DataImportNullProfile.process(withCase, null, "N/A"));
        assertEquals("", DataImportNullProfile.process(withCase, null, "")); // no "" token: blank stays blank

        // mappings built in code (implicit, system fields) have an empty profile
        assertEquals("x", DataImportNullProfile.process(new DataImportMappingsObject("A", "A", null), null, "x"));
    }
}
