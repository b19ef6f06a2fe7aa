/*
 * Adds a fatal flag to data import error codes, a test for that flag on an exception, and a
 * factory for a fatal copy of a code.
 */
package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.NwException;

public interface DataImportErrorCode extends ErrorCodeBase {

    boolean isFatal();

    DataImportErrorCode setFatal();

    /**
     * False when the exception's code is null or not a data import code; true only when a data
     * import code reports itself fatal.
     */
    static boolean isFatal(NwException e) {
        return e.getErrorCode() instanceof DataImportErrorCode && ((DataImportErrorCode)e.getErrorCode()).isFatal();
    }

    /**
     * The code marked fatal for the one exception that is given it; the shared enum constant stays as it is.
     */
    static DataImportErrorCode fatal(DataImportErrorCode code) {
        // The copy is not an enum constant, so == against the original constant fails; its
        // setFatal returns the copy itself, so repeated calls do not stack wrappers.
        return new DataImportErrorCode() {
            @Override public boolean isFatal() { return true; }
            @Override public DataImportErrorCode setFatal() { return this; }
            @Override public String getResourceBundleKey() { return code.getResourceBundleKey(); }
            @Override public String getErrorType() { return code.getErrorType(); }
            @Override public ErrorLogSeverity getErrorLogSeverity() { return code.getErrorLogSeverity(); }
            @Override public String toString() { return code.toString(); }
        };
    }
}
