/*
 * Streams a CSV file and checks the index and content of each row handed to the callback, and
 * checks the error raised for a missing file. The header counts as row 0, so the index always
 * equals the number of rows seen so far.
 */
package net.sysaza.quickimport.streamers.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sysaza.quickimport.exceptions.FileStreamerException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CSV streamer hands over each row, numbered, with quoted values kept whole and blank lines as empty rows. */
class CSVFileStreamerTest {

    @TempDir
    Path dir;

    @Test
    void streamsNumberedRowsWithQuotedValuesAndBlankLines() throws IOException {
        // Five physical lines but four rows: the header, one quoted row whose second value spans
        // two lines, an empty row, and Bob's row.
        final Path file = Files.writeString(dir.resolve("in.csv"), "Name,Note\n\"Doe, Ann\",\"two\nlines\"\n\nBob,x\n",
                StandardCharsets.UTF_8);
        final List<CSVFileSection> rows = new ArrayList<>();
        try (CSVFileStreamer streamer = new CSVFileStreamer()) {
            streamer.stream(file.toFile(), (index, row) -> {
                // Indexes start at 0 and increase by one per row, blank rows included.
                assertEquals(rows.size(), index);
                rows.add(row);
            });
        }
        assertEquals(4, rows.size());
        assertEquals("Doe, Ann", rows.get(1).get(0));
        assertEquals("two\nlines", rows.get(1).get(1));
        // The blank line is passed on as an empty row rather than skipped; skipping is left to the
        // mapper.
        assertTrue(rows.get(2).isEmptyRow());
        assertEquals("Bob", rows.get(3).get(0));
    }

    @Test
    void missingFileFailsWithItsMessage() {
        final FileStreamerException ex = assertThrows(FileStreamerException.class,
                () -> new CSVFileStreamer().stream(new File(dir.toFile(), "none.csv"), (index, row) -> { }));
        assertEquals(FileStreamerException.ErrorCode.MISSING_FILE, ex.getErrorCode());
        // The message is the fixed text tied to MISSING_FILE.
        assertEquals("The file to import is missing.", ex.getMessage());
    }
}
