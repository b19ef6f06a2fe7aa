/*
 * Supplies parser settings to CSVFileStreamer, and Default builds a new CsvParserSettings each
 * time it is called.
 */
package net.sysaza.quickimport.streamers.csv;

import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.UnescapedQuoteHandling;

import org.checkerframework.checker.nullness.qual.NonNull;

public interface CSVFileStreamerConfig<T> {

    @NonNull T getConfig();

    final class Default implements CSVFileStreamerConfig<CsvParserSettings> {

        @Override
        public @NonNull CsvParserSettings getConfig() {
            CsvParserSettings settings = new CsvParserSettings();

            settings.setMaxCharsPerColumn(32767);
            settings.setLineSeparatorDetectionEnabled(true);
            settings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_CLOSING_QUOTE);

            // Blank lines still come through as rows, which keeps row numbers in step with the
            // file, and CSVMapper then skips rows whose values are all null.
            settings.setSkipEmptyLines(false);
            // A length of zero keeps parsed input out of the parser's error messages.
            settings.setErrorContentLength(0);

            return settings;
        }
    }
}
