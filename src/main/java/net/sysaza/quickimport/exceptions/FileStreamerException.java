/*
 * Defines the runtime exception raised by the file streamers, with error codes whose keys look up
 * messages in the same properties bundle named by QuickImportException. Each constructor turns its
 * arguments into strings before passing them to the parent, and the variant that takes a cause
 * also passes the cause on.
 */
package net.sysaza.quickimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.NwExceptionUtils;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.checkerframework.checker.nullness.qual.Nullable;

public class FileStreamerException extends NwRuntimeException {

    public enum ErrorCode implements ErrorCodeBase {

        // common
        MISSING_FILE("QI-FSE-00010"),
        // csv
        STREAMER_NOT_STARTED("QI-FSE-CSV-00010"),
        /**
         * Each string is the resource bundle key returned by getResourceBundleKey, so it must
         * match an entry in that bundle.
         */
        NOTHING_LOADED("QI-FSE-CSV-00011");

        private final String value;

        ErrorCode(String value) {
            this.value = value;
        }

        @Override
        public String getResourceBundleKey() {
            return this.value;
        }

        @Override
        public String getErrorType() {
            return QuickImportException.PROPERTIES_FILE;
        }

        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return ErrorLogSeverity.TRACE;
        }
    }

    public FileStreamerException(ErrorCode errorCode, @Nullable Object ... args) {
        super(errorCode, NwExceptionUtils.stringifyArgs(args));
    }

    public FileStreamerException(Throwable cause, ErrorCode errorCode, @Nullable Object ... args) {
        super(cause, true, errorCode, NwExceptionUtils.stringifyArgs(args));
    }
}
