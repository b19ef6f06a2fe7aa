/*
 * Reads a CSV file row by row with the univocity parser and passes each row to a handler as a
 * CSVFileSection. stream opens the parser, then alternates loadNext and getLoaded, numbering rows
 * from 0. close stops the parser and clears it, and it does nothing when no parser was started.
 */
package net.sysaza.quickimport.streamers.csv;

import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import net.sysaza.quickimport.exceptions.FileStreamerException;
import net.sysaza.quickimport.streamers.FileStreamer;

import org.checkerframework.checker.nullness.qual.NonNull;

public final class CSVFileStreamer implements FileStreamer<CSVFileSection> {

    /**
     * Null until start runs and again after close, and loadNext refuses to run while it is null.
     */
    private CsvParser parser;
    private final CSVFileStreamerConfig<CsvParserSettings> config;
    /**
     * Replaced with a new section for each row, so a section kept by a handler is not changed by
     * later rows.
     */
    private CSVFileSection loaded;

    public CSVFileStreamer(@NonNull CSVFileStreamerConfig<CsvParserSettings> config) {
        this.config = config;
    }

    public CSVFileStreamer() {
        this.config = new CSVFileStreamerConfig.Default();
    }

    @Override
    public void stream(File file, BiConsumer<Integer, CSVFileSection> handler) {
        start(file);

        int i = 0;

        while (loadNext()) {
            handler.accept(i, getLoaded());
            i++;
        }
    }

    private void start(File file) {
        try {
            this.parser = new CsvParser(this.config.getConfig());
            // The file is always decoded as UTF-8, and a missing file becomes a MISSING_FILE
            // streamer exception that carries the original cause.
            this.parser.beginParsing(new FileInputStream(file), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            throw new FileStreamerException(e,
                    FileStreamerException.ErrorCode.MISSING_FILE
            );
        }
    }

    private boolean loadNext() {
        if (this.parser == null) {
            throw new FileStreamerException(
                    FileStreamerException.ErrorCode.STREAMER_NOT_STARTED
            );
        }

        String[] parsedRow = this.parser.parseNext();

        if (parsedRow == null) {
            // end of parsing mark
            return false;
        }

        this.loaded = new CSVFileSection();

        // Parts are keyed by column position, so the row "a,,c" gives indexes 0, 1 and 2, with
        // index 1 holding whatever the parser returns for an empty field.
        for (int i = 0; i < parsedRow.length; i++) {
            this.loaded.put(i, parsedRow[i]);
        }

        return true;
    }

    private @NonNull CSVFileSection getLoaded() {
        if (this.loaded == null) {
            throw new FileStreamerException(
                    FileStreamerException.ErrorCode.NOTHING_LOADED
            );
        }

        return this.loaded;
    }

    @Override
    public void close() {
        if (this.parser != null) {
            this.parser.stopParsing();
            this.parser = null;
        }
    }
}
