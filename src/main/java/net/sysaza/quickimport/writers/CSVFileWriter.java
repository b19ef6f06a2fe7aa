/*
 * Writes CSV to an output stream through a univocity CsvWriter with default settings. Each line is
 * built by a start call that clears its buffer, add calls that append cells in column order, and a
 * write call that emits and flushes. Headers and rows keep separate buffers.
 */
package net.sysaza.quickimport.writers;

import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import java.io.OutputStream;
import java.util.LinkedList;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CSVFileWriter {
    private final CsvWriter writer;

    private final LinkedList<String> headers =
            new LinkedList<>();
    private final LinkedList<String> values =
            new LinkedList<>();

    public CSVFileWriter(OutputStream stream) {
        this.writer = new CsvWriter(stream, new CsvWriterSettings());
    }

    public void startHeader() {
        this.headers.clear();
    }

    public void addHeader(@NonNull String header) {
        this.headers.add(header);
    }

    public void writeHeader() {
        this.writer.writeHeaders(this.headers);
        this.writer.flush();
    }

    public void startRow() {
        // Without this clear, the previous row's cells would be written again ahead of the new
        // ones.
        this.values.clear();
    }

    public void addRowValue(@Nullable String value) {
        this.values.add(value);
    }

    public void writeRow() {
        this.writer.writeRow(this.values);
        // Flushing after each row pushes every line to the stream at once instead of leaving it
        // buffered.
        this.writer.flush();
    }
}
