/*
 * Runs CSVMapper over a temporary file against a hand-built TableInfo, and gathers the rows it
 * emits through the callback. The tests cover columns matched by header name in any order, a
 * dotted header picking a currency sub-field, blank rows being skipped, and the codes raised for
 * duplicate or unknown headers.
 */
package net.sysaza.quickimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.csv.CSVMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CSV mapper's header rules: columns found by header name, currency parts, blank rows, bad headers. */
class QuickImportMapperTest {

    @TempDir
    Path dir;

    /**
     * Salary is registered both as a whole field and as its CurrencyValue sub-field, which is what
     * lets the header "Salary.CurrencyValue" map.
     */
    private final TableInfo info = new TableInfo()
            .addFieldInfo(new FieldInfo.Builder().setFieldName("Name").setFieldType(DataItemType.Text).build())
            .addFieldInfo(new FieldInfo.Builder().setFieldName("Salary").setFieldType(DataItemType.Currency).build())
            .addFieldInfo(new FieldInfo.Builder().setFieldName("Salary", "CurrencyValue")
                    .setFieldType(DataItemType.Currency).build());

    private List<MappedOutput> map(final String csv) throws IOException {
        final Path file = Files.writeString(dir.resolve("in.csv"), csv, StandardCharsets.UTF_8);
        final List<MappedOutput> rows = new ArrayList<>();
        new CSVMapper().map(file.toFile(), info, rows::add);
        return rows;
    }

    @Test
    void headerNamesColumnsInAnyOrderAndBlankRowsAreSkipped() throws IOException {
        // Of the four data lines, "," and the empty line hold no value and are skipped, while
        // "12," is kept, so two rows come out.
        final List<MappedOutput> rows = map("Salary.CurrencyValue,Name\n\"$1,234.50\",Ann\n,\n\n12,\n");
        assertEquals(2, rows.size());
        assertEquals("Ann", rows.get(0).get("Name").get("Name"));
        // The mapper keeps the raw cell text; turning "$1,234.50" into minor units is the
        // wrangler's job.
        assertEquals("$1,234.50", rows.get(0).get("Salary").get("CurrencyValue"));
        // The empty Name cell in "12," maps to null.
        assertNull(rows.get(1).get("Name").get("Name"));
    }

    @Test
    void badHeadersFailWithTheirCodes() {
        // A repeated header fails with DUPLICATE_HEADER_FIELD, and a header that matches no field
        // fails with MISSING_MAPPING_FOR_FIELD.
        assertEquals(QuickImportException.ErrorCode.DUPLICATE_HEADER_FIELD,
                assertThrows(QuickImportException.class, () -> map("Name,Name\nA,B\n")).getErrorCode());
        assertEquals(QuickImportException.ErrorCode.MISSING_MAPPING_FOR_FIELD,
                assertThrows(QuickImportException.class, () -> map("Name,Bogus\nA,B\n")).getErrorCode());
    }
}
