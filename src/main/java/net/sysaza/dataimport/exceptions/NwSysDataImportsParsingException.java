/*
 * Defines the error codes for failures while reading an import source, and an exception that
 * carries one of them to the shared NwSysException base. Each code gives a resource-bundle key, a
 * log severity and an error type, and the constructors pass the code, optional cause and message
 * arguments straight to the base class.
 */
package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NwSysDataImportsParsingException extends NwSysException {

	/**
	 * Returned by every code, so all parsing errors log at TRACE.
	 */
	private static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.TRACE;

    public enum ErrorCode
        implements ErrorCodeBase
    {
        DID_NOT_START("DI-PARSING-00000"),
        FAILED_TO_START("DI-PARSING-00001"),
        FAILED_TO_LOAD_NEXT_ROW("DI-PARSING-00002"),
        FAILED_TO_CLOSE("DI-PARSING-00003"),
        FAILED_TO_SKIP_ROWS("DI-PARSING-00004"),
        FAILED_TO_COUNT_ROWS("DI-PARSING-00005"),
        FAILED_TO_READ_NEXT_CHAR("DI-PARSING-00006"),

        UNKNOWN_DATA_IMPORT_PARSER_TYPE("DI-PARSING-00100"),
        INVALID_DATA_IMPORT_PARSER_TYPE("DI-PARSING-00101");

        /**
         * Key set from the constant's argument and used to look up the message text.
         */
        private String value;

        private ErrorCode(@NonNull String value) {
            this.value = value;
        }

        @Override
        public @NonNull String getResourceBundleKey() {
            return value;
        }

        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return errorLogSeverity;
        }

		@Override
		public @NonNull String getErrorType() {
			// getDeclaringClass on a constant gives ErrorCode, whose declaring class is this
			// exception, so every code reports nwsysdataimportsparsingexception.
			return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
		}
    }


    public NwSysDataImportsParsingException(Throwable cause,
                                            boolean displayCausedBy,
                                            ErrorCode errorCode,
                                            @Nullable String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }

    public NwSysDataImportsParsingException(ErrorCode errorCode, String... args) {
        super(errorCode, args);
    }
}
