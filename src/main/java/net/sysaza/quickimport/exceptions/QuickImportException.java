/*
 * Defines the runtime exception used by the import connectors, drivers, data handlers and support
 * code, with its codes grouped by the comment blocks in the enum. Each code carries a message key,
 * names PROPERTIES_FILE as its error type and reports TRACE severity. The constructors turn their
 * arguments into strings for the parent exception, and one of them also passes on a cause.
 */
package net.sysaza.quickimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.NwExceptionUtils;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.checkerframework.checker.nullness.qual.Nullable;

public class QuickImportException extends NwRuntimeException {

    public enum ErrorCode implements ErrorCodeBase {
        // connectors
        INVALID_FILE_TOKEN("QI-CON-00010"),
        NO_MATCHING_BODY_PART("QI-CON-00020"),
        QUICK_IMPORT_TIMED_OUT("QI-CON-00030"),

        // drivers
        FATAL_ERROR("QI-DR-00010"),
        TRANSACTION_ERROR("QI-DR-00020"),
        /**
         * The mappers raise the next three codes: DUPLICATE_HEADER_FIELD with the field and its
         * column index, MISSING_MAPPING_FOR_INDEX with an index, and MISSING_MAPPING_FOR_FIELD
         * with a field name.
         */
        DUPLICATE_HEADER_FIELD("QI-DR-00100"),
        MISSING_MAPPING_FOR_INDEX("QI-DR-00101"),
        MISSING_MAPPING_FOR_FIELD("QI-DR-00102"),

        // data handlers
        VALUE_CAST_ERROR("QI-DH-0010"),
        DATA_HANDLER_ERROR("QI-DH-0011"),
        INVALID_DATE_FORMAT("QI-DH-0020"),
        INVALID_DATETIME_FORMAT("QI-DH-0030"),
        INVALID_TIME_FORMAT("QI-DH-0040"),
        INVALID_DURATION_FORMAT("QI-DH-0050"),
        MISSING_LOOKUP_INFO("QI-DH-0060"),
        LOOKUP_FOUND_NO_RECORD("QI-DH-0061"),
        MISSING_CURRENCY_INFO("QI-DH-0070"),

        // support
        UNSUPPORTED_FIELD("QI-SUP-0000"),
        MISSING_RELATED_TABLE("QI-SUP-0010"),
        MISSING_PRIMARY_LOOKUP("QI-SUP-0011"),
        INVALID_PRIMARY_LOOKUP("QI-SUP-0012"),
        INVALID_TABLE_TYPE("QI-SUP-0020"),
        APP_NO_FIELDS("QI-SUP-0030");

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
            return PROPERTIES_FILE;
        }

        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return ErrorLogSeverity.TRACE;
        }
    }

    /**
     * FileStreamerException.ErrorCode also returns this name, so both enums resolve their keys
     * against one bundle.
     */
    public static final String PROPERTIES_FILE = "quickimportexceptions";

    public QuickImportException(ErrorCode errorCode, @Nullable Object ... args) {
        super(errorCode, NwExceptionUtils.stringifyArgs(args));
    }

    public QuickImportException(Throwable cause, ErrorCode errorCode, @Nullable Object ... args) {
        super(cause, true, errorCode, NwExceptionUtils.stringifyArgs(args));
    }
}
