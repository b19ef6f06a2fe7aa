/*
 * Defines the error codes for failures while processing imported rows and an exception that
 * carries one of them to the NwSysException base. The codes cover table lookups, images,
 * attachments, formats, the run record and the error file. Every code shares one log severity and
 * derives its error type from the enclosing class, and the three constructors differ only in
 * whether a cause and the displayCausedBy flag are passed on.
 */
package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NwSysDataImportsProcessException
    extends NwSysException {

	/**
	 * Shared by all codes below, so every process error is logged at TRACE.
	 */
	private static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.TRACE;

    public enum ErrorCode
        implements ErrorCodeBase
    {
        /**
         * The string argument is the resource-bundle key for the message, so changing it detaches
         * the code from its message text, while renaming the constant does not.
         */
        PARTIAL_LOOKUP_QUERY("DI-PROCESS-00400"),
        NO_TABLE_LOOKUP_RECORDS("DI-PROCESS-00502"),
        MULTIPLE_TABLE_LOOKUP_RECORDS("DI-PROCESS-00503"),

        IMAGE_ERROR("DI-PROCESS-00670"),
        IMAGE_FOLDER_IS_EMPTY("DI-PROCESS-00671"),
        IMAGE_NOT_FOUND("DI-PROCESS-00672"),
        MISSING_OR_CORRUPT_IMAGE("DI-PROCESS-01672"),
        FAILED_TO_READ_IMAGE("DI-PROCESS-00673"),

        ATTACHMENT_FOLDER_IS_EMPTY("DI-PROCESS-00685"),
        NO_ATTACHMENT_FOUND("DI-PROCESS-00686"),
        ATTACHMENT_PROCESS_ERROR("DI-PROCESS-00687"),

        FORMAT_NOT_FOUND("DI-PROCESS-00690"),

        FAILED_TO_INITIALIZE_RUN("DI-PROCESS-00700"),
        FAILED_TO_UPDATE_RUN("DI-PROCESS-00701"),
        FAILED_TO_CLOSE_RUN("DI-PROCESS-00702"),

        FAILED_TO_CREATE_ERROR_FILE("DI-PROCESS-00710"),
        ERROR_FILE_NO_LONGER_EXISTS("DI-PROCESS-00711"),
        COULD_NOT_WRITE_TO_ERROR_FILE("DI-PROCESS-00712");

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
			// Resolves through ErrorCode to the enclosing exception, giving
			// nwsysdataimportsprocessexception for every code.
			return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
		}
    }


    public NwSysDataImportsProcessException(ErrorCode errorCode,
                                            @Nullable String... args) {
        super(errorCode, args);
    }

    /**
     * Attaches the cause without choosing displayCausedBy, unlike the constructor below.
     */
    public NwSysDataImportsProcessException(Throwable cause,
                                            ErrorCode errorCode,
                                            @Nullable String... args) {
        super(cause, errorCode, args);
    }

    public NwSysDataImportsProcessException(Throwable cause,
                                            boolean displayCausedBy,
                                            ErrorCode errorCode,
                                            @Nullable String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
}
