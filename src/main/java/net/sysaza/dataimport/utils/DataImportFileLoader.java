package net.sysaza.dataimport.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.parsers.DataImportParser;
import net.sysaza.dataimport.parsers.DataImportParserConfig;
import net.sysaza.datasource.DataSource;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper that filters, validates, and converts {@link NwFile}s to batches for input into the
 * import engine ready to be read into
 */
public class DataImportFileLoader {

    /** Must appear at the beginning of the file name to be ignored*/
    public static final Pattern fileFilter = Pattern.compile("(^failed_|^errors_|^witherrors_|^tomanyerrors_|^success_|^processing_|^\\.).*");
    /**
     * Limit on data rows summed over all files in one load. Header rows are excluded when
     * firstRowIsHeader is set.
     */
    private static final int BATCH_LIMIT = 100000;
    private DataSource dataSource;

    /**
     * Taken from the downloaded temp files, not from the filtered list.
     */
    private int numFiles = 0;

    // Iterator to keep track of the current index of the batch of files
    private Iterator<NwFile> batch;

    /**
     * An empty list means every file passes the name check.
     */
    private List<String> fileMatchers;
    private DataImportFileType fileType = DataImportFileType.BY_EXT;
    /**
     * These defaults apply when build() is called without the matching setter.
     */
    private boolean firstRowIsHeader = true;
    private String xmlTag;

    /**
     * Applies the context's settings, then lists, downloads and counts the files at once, so it
     * can throw.
     */
    public static DataImportFileLoader buildDefault(DataImportContext diCtx, DataSource dataSource) throws NwException {
        return new DataImportFileLoader(dataSource)
                .setFileMatchers(diCtx.getFileFilter())
                .setFirstRowIsHeader(diCtx.firstRowIsHeader())
                .setFileType(diCtx.getFileType())
                .setXmlTag(diCtx.getRowTag())
                .build();
    }

    public DataImportFileLoader(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataImportFileLoader build() throws NwException {
        // Names matched by fileFilter (status prefixes or a leading dot) are excluded when
        // listing.
        List<NwFile> list = dataSource.list(false, fileFilter);
        list = filterFiles(list);
        // Counting parses each file, so it runs after the download.
        dataSource.downloadToTemp(list);
        // The whole load is rejected when the combined data rows exceed the limit, and no file is
        // handed out.
        if (countAllLines(list) > BATCH_LIMIT) {
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.OVER_BATCH_LIMIT, Integer.toString(BATCH_LIMIT));
        }
        numFiles = dataSource.getTempFiles().size();
        batch = dataSource.getTempFiles().iterator();
        return this;
    }

    /**
     * @param userDefinedFiles comma separated file matchers
     * @return this loader
     */
    public DataImportFileLoader setFileMatchers(String userDefinedFiles) {
        // A null or empty string gives an empty list, which accepts every file.
        this.fileMatchers = parseFileMatchers(userDefinedFiles);
        return this;
    }

    public DataImportFileLoader setFileType(DataImportFileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public DataImportFileLoader setFirstRowIsHeader(boolean firstRowIsHeader) {
        this.firstRowIsHeader = firstRowIsHeader;
        return this;
    }

    public DataImportFileLoader setXmlTag(String xmlTag) {
        this.xmlTag = xmlTag;
        return this;
    }

    public int getSize() { return numFiles; }

    public boolean isEmpty() { return numFiles == 0; }

    /**
     * Call only after build(); the iterator is created there.
     */
    public boolean hasNext() {
        return batch.hasNext();
    }

    public NwFile getNext() {
        return batch.next();
    }

    /**
     * Filters out invalid files based on file extension and file name
     *
     * @param nwFiles list of files
     * @return list of valid files
     */
    private List<NwFile> filterFiles(Iterable<NwFile> nwFiles) {
        // With BY_EXT a file needs a recognised extension. Any other explicit type accepts every
        // extension, and INVALID accepts none. The name matchers apply in every case.
        List<NwFile> validFiles = new ArrayList<>();
        for (NwFile nwFile : nwFiles) {
            DataImportFileType typeByExt = DataImportFileType.getByExt(nwFile.getExtension());
            if (matchesFileFilter(fileMatchers, nwFile)
                    && ((fileType == DataImportFileType.BY_EXT && typeByExt != DataImportFileType.INVALID)
                        || (fileType != DataImportFileType.BY_EXT && fileType != DataImportFileType.INVALID))) {
                validFiles.add(nwFile);
            }
        }
        return validFiles;
    }
    /**
     * Returns true if list of file names is empty or if the file name or extension matches the
     * file name or extension in a matcher
     *
     * @param fileMatchers list of wildcard file matchers from DI definition
     * @param nwFile       current nwFile in a batch
     * @return if a files matches a file matcher
     */
    private static boolean matchesFileFilter(List<String> fileMatchers, NwFile nwFile) {
        // No matchers means no restriction.
        if (fileMatchers.isEmpty()) {
            return true;
        }
        for (String fileMatch : fileMatchers) {
            WildCardMatcher matcher = new WildCardMatcher(fileMatch);
            // The file's parent is what gets compared as the name, alongside the extension.
            if (matcher.matches(nwFile.getParent(), nwFile.getExtension())) {
                return true;//the file should get uploaded
            }
        }
        return false;//no matcher applies
    }

    /**
     * Counts all the lines of all files and stores the count on each file.
     *
     * @param batch list of files
     * @return total number of lines in list of files
     * @throws NwException if a file cannot be parsed
     */
    private int countAllLines(Iterable<NwFile> batch) throws NwException {
        int totalRows = 0;

        // iterate through file and get the count
        for (NwFile currentFile : batch) {
            int linesInFile = 0;
            // The parser is closed after each file, even when counting fails.
            try (DataImportParser parser = DataImportParser.getDataImportParser(currentFile, this.fileType)) {
                parser.configure(new DataImportParserConfig().setXmlTag(this.xmlTag));
                linesInFile += parser.count();
            }
            // If the first row is header, it is not counted as a data line
            if (firstRowIsHeader) {
                // The header is deducted per file, so three files of 11 rows each count 30 data
                // rows.
                linesInFile--;
            }
            currentFile.setNumLines(linesInFile);
            totalRows += linesInFile;
        }
        return totalRows;
    }

    /**
     * Takes a single string and parses it into a list of file matchers
     *
     * @param userDefinedFiles list in raw string format
     * @return Parses a string containing filenames separated by commas of files that should be
     *          included in the import, along with wildcard * support, such as:
     *          *.tab,*.txt,hello*.txt,*.tab
     */
    private static List<String> parseFileMatchers(String userDefinedFiles) {
        // Example: " *.tab, hello*.txt" gives ["*.tab", "hello*.txt"]. StringUtils.split drops
        // empty segments between commas.
        if (StringUtils.isEmpty(userDefinedFiles)) {
            return new ArrayList<>();
        }
        return Arrays.stream(StringUtils.split(userDefinedFiles, ","))
                .map(String::trim)
                .collect(Collectors.toList());
    }

    /**
     * Used to match a file name with a wildcard.  Very simple matching using *.
     *
     */
    public static class WildCardMatcher {
        /**
         * Example: "hello*.txt" matches a name starting with "hello" with extension "txt". "*.txt"
         * matches any name with extension "txt".
         */
        private static final String WILD_CARD = "*";
        private static final String EXT_DELIMITER = ".";

        private String toMatch;
        private String matchName = "";
        private String matchExt = "";

        private boolean extension = false;
        private boolean before = false;
        private boolean after = false;

        public WildCardMatcher(String toMatch) {
            this.toMatch = StringUtils.isEmpty(toMatch) ? "" : toMatch;
            parseMatcher();
        }
        /**
         * Checks whether the name and extension match this matcher
         *
         * @param name name of file
         * @param ext  extension of file
         * @return true if the name and extension match
         */
        public boolean matches(String name, String ext) {
            // When the pattern has no extension, any extension is accepted.
            if (extension && !StringUtils.equals(ext, matchExt)) {
                return false; // the extension found doesn't match
            }
            if (StringUtils.isEmpty(matchName)) {
                return true; // any file name matches
            }
            if (before && after) {
                return StringUtils.contains(name, matchName); // match anywhere
            }
            if (before) {
                return StringUtils.startsWith(name, matchName); // match at start
            }
            if (after) {
                return StringUtils.endsWith(name, matchName); // match to end
            }
            return StringUtils.equals(name, matchName); // match exactly
        }
        /**
         * Parses the matcher.
         *
         * Using a string tokenizer gets the next extension and everything before it.
         */
        private void parseMatcher() {
            // A null, empty or whitespace-only pattern leaves an empty name and no extension, so
            // it matches everything.
            StringTokenizer st = new StringTokenizer(toMatch);
            if (!st.hasMoreTokens()) {
                return; // nothing to tokenize
            }

            // Switches the delimiter to ".", so the name is the text before the first dot and the
            // extension is only the next segment.
            matchName = st.nextToken(EXT_DELIMITER);
            extension = st.hasMoreTokens(); // whether an extension follows the name
            if (extension) {
                matchExt = st.nextToken();
            }
            // Record where the wildcards are, then remove them from the name
            after = matchName.startsWith(WILD_CARD);
            // A leading star sets after (name must end with the rest) and a trailing star sets
            // before (name must start with it). With both, as in "*rep*", "rep" may appear
            // anywhere.
            before = matchName.endsWith(WILD_CARD);
            // Every star is removed, including inner ones, so "a*b" requires the exact name "ab".
            matchName = matchName.replace(WILD_CARD, "");
        }
    }
}
