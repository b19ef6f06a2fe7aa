/*
 * Accumulates run-level errors and warnings plus per-file row errors, and renders them as a BSON
 * document for the run record. Row errors go to a working page that startNewPage names and
 * closePage stores under that name, which keeps each file's errors separate. Counters include
 * every error even when a page is truncated.
 */
package net.sysaza.dataimport.run;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.bson.Document;

public class DataImportErrorReport {

    /**
     * A page holds at most this many row errors, plus one truncation notice.
     */
    private static final int MAX_PAGE_SIZE = 10;

    private final List<Document> errors = new ArrayList<>();
    private final List<Document> warnings = new ArrayList<>();
    private final List<Document> page = new ArrayList<>();
    /**
     * Maps page names to row error lists; closing a page under a name already present replaces the
     * earlier list.
     */
    private final Document report = new Document();

    private int numErrors = 0;
    private int numWarnings = 0;

    private final Locale locale;

    private String pageName;

    public DataImportErrorReport(Locale locale) {
        this.locale = locale;
    }

    public List<Document> getErrors() {
        return errors;
    }

    public int getNumErrors() {
        return numErrors;
    }

    public int getNumWarnings() {
        return numWarnings;
    }

    String getInfo() {
        return "Total Errors: "+numErrors+
                ". Total Warnings: "+numWarnings;
    }

    public Document getReport() {
        return new Document()
                .append("Import Errors", errors)
                .append("Import Warnings", warnings)
                .append("Row Errors", report)
                .append("Info", getInfo());
    }

    void addError(Exception ex) {
        numErrors++;
        errors.add(buildExceptionObject(ex));
    }

    void addWarning(Exception ex) {
        numWarnings++;
        warnings.add(buildExceptionObject(ex));
    }

    void addErrorToPage(Exception ex) {
        numErrors++;
        addToPage(ex);
    }

    void startNewPage(String pageName) {
        this.pageName = pageName;
    }

    void closePage() {
        // The page is copied because it is cleared and reused for the next file.
        report.put(pageName, new ArrayList<>(page));
        page.clear();
    }

    private void addToPage(Exception ex) {
        // Example: with 12 row errors, errors 1 to 10 are stored, the 11th adds the truncation
        // notice and the 12th is dropped, while numErrors still rises by 12.
        if(page.size() > MAX_PAGE_SIZE) return;
        if(page.size() == MAX_PAGE_SIZE){
            page.add(new Document("Truncating Row Errors", "Too many errors to display in this report. See errors " +
                    "attachment for all row errors..."));
            return;
        }
        page.add(buildExceptionObject(ex));
    }

    /**
     * Only errors from addError count here; row errors and warnings do not.
     */
    public boolean isNotEmpty() {
        return CollectionUtils.isNotEmpty(errors);
    }

    private Document buildExceptionObject(Exception e) {

        Document error = new Document();

        // NwExceptions contribute their error code and a message translated for the report's
        // locale; other exceptions contribute only their raw message.
        if(e instanceof NwException) {
            NwException nwEx = (NwException) e;
            error.put("ErrorCode", Objects.toString(nwEx.getErrorCode()));
            error.put("ErrorDescription", nwEx.getTranslatedMessage(locale));
        } else {
            error.put("ErrorDescription", e.getMessage());
        }

        return error;
    }

    @Override
    public String toString() {
        return getReport().toJson();
    }
}
