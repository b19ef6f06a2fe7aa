/*
 * Exception for failures while a data import runs, such as file, row, lookup, transaction and
 * shutdown errors, carrying a DataImportErrorCode and message arguments. Its nested enum supplies
 * codes with a key string, an optional log severity per code that falls back to TRACE, and an
 * error type taken from the outer class name. The constructors accept any DataImportErrorCode, so
 * fatal copies made by setFatal can be thrown as well as the constants themselves.
 */
package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NwSysDataImportsException extends NwSysException {
    /**
     * Fallback severity for codes built without one of their own; see getErrorLogSeverity.
     */
    private static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.TRACE;

    public enum ErrorCode implements DataImportErrorCode {
        DEFAULT("DI-00000"),
        UNKNOWN_DATA_IMPORT_ERROR("DI-00000"),
        NO_FILES_TO_IMPORT("DI-00001"),
        DATA_IMPORTS_PARSER_IS_NULL("DI-00002"),
        UNSUPPORTED_FILE_TYPE("DI-00003"),
        SUPPORT_FOR_FILE_TYPE_NOT_PLANNED("DI-00004"),
        OVER_BATCH_LIMIT("DI-00005"),
        LARGE_NUMBER_OF_EMPTY_DOCUMENTS("DI-00006"),
        UNKNOWN_EXECUTION_MODE("DI-00010"),
        UNSUPPORTED_EXECUTION_MODE("DI-00011"),
        FIRST_ROW_MISSING_HEADER("DI-00012"),
        TEXT_IMPORT_MUST_NOT_HAVE_HEADER("DI-00013"),
        IS_MISSING_REQUIRED_FIELDS("DI-00015"),
        ERROR_THRESHOLD_EXCEEDED("DI-00016"),
        HEADER_SMALLER_THAN_ROW("DI-00017"),
        INVALID_CONFIG_MUST_HAVE_MAPPINGS("DI-00018"),
        INVALID_CONFIG_MUST_HAVE_SUBTYPE("DI-00021"),
        INVALID_CONFIG_MUST_HAVE_SPECIAL_TYPE("DI-00022"),
        MUST_HAVE_HEADER_TABLE_IF_ALL_DETAILS_MUST_SUCCEED("DI-00023"),
        COMPOSITE_FORMAT_DOES_NOT_EXIST("DI-00024"),
        MUST_HAVE_FORMAT_FOR_COMPOSITE_DATA_ITEMS("DI-00025"),
        INVALID_COMPOSITE_OBJECT_VALUE("DI-00026"),
        REQUIRED_FIELD_NOT_PRESENT("DI-00027"),

        COLUMN_MAPPING_EXCEEDS_MAX_SIZE("DI-00028"),
        COLUMN_MAPPING_MIXED_TYPES("DI-01028"),

        COULD_NOT_CAST_VALUE("DI-00029"),

        COULD_NOT_CAST_VALUE_UNKNOWN("DI-00030"),

        TIME_MAPPING_HAS_NO_FORMAT("DI-00031"),
        TIME_INVALID_FORMAT_OR_VALUE("DI-00032"),
        TRUE_FALSE_HAS_INVALID_VALUE("DI-00034"),
        INVALID_IMPORT_CONFIG("DI-00040"),
        INVALID_IMPORT_CONFIG_UNKNOWN("DI-00041", ErrorLogSeverity.ERROR),
        INVALID_JOB_CONTEXT("DI-00042"),
        INVALID_JOB_DEFINITION_NO_DOC("DI-01043"),
        INVALID_JOB_DEFINITION_NO_ID("DI-01044"),
        INVALID_OFFSET("DI-00044"),
        IMPORT_WAS_INVALIDATED("DI-00075"),
        UNKNOWN_DATA_IMPORT_EXCEPTION("DI-00076"),
        ALL_ROWS_IN_FILE_MUST_SUCCEED("DI-00077"),
        ALL_ROWS_IN_ALL_FILES_MUST_SUCCEED("DI-00078"),
        ALL_DETAILS_MUST_SUCCEED("DI-00079"),
        DATA_IMPORT_ALL_ROWS_UNKNOWN("DI-00080"),
        INVALID_MULTI_SELECT_TYPE("DI-00081"),
        INVALID_MULTI_SELECT_DELIMITER("DI-00082"),
        INVALID_TABLE_LOOKUP("DI-00083"),
        INVALID_TABLE_LOOKUP_TYPE("DI-00084"),
        NO_TABLE_LOOKUP_RECORDS("DI-00085"),
        NO_TABLE_LOOKUP_RECORDS_MULTI("DI-10085"),
        MULTIPLE_TABLE_LOOKUP_RECORDS("DI-00086"),
        MULTIPLE_TABLE_LOOKUP_RECORDS_MULTI("DI-10086"),
        EMPTY_ROW("DI-00087"),
        ALL_FILES_FAILED("DI-00088"),
        NO_ROWS_IMPORTED("DI-00089"),
        ROW_INSERT_FAILED("DI-00100"),
        LOGIC_BLOCK_SET_ERROR("DI-01100"),
        DATABASE_TRANSACTION_ERROR("DI-00101"),
        DATABASE_TRANSACTION_ERROR_UNKNOWN("DI-00102"),
        MATCHING_RECORD_FOR_UPDATE_NOT_FOUND("DI-00103"),
        MATCHING_RECORD_FOR_UPDATE_NOT_UNIQUE("DI-00104"),
        MATCHING_RECORD_FOR_UPDATE_MODIFIED_BY_OTHER_USER("DI-00105"),
        FATAL_PARSE_ERROR("DI-00106"),
        FAILED_TO_CLOSE_TEMP_FILE("DI-00107"),
        FAILED_TO_UPLOAD_ERROR_REPORT("DI-00108", ErrorLogSeverity.ERROR),
        TERMINATED_BY_USER("DI-00109"),
        IMPORT_INVALIDATED("DI-00112"),
        FAILED_TO_SHUTDOWN_IMPORT("DI-00110"),
        FAILED_TO_UPDATE_RUN("DI-00111", ErrorLogSeverity.ERROR),
        ;

        private String value;
        /**
         * Null for constants made with the one-argument constructor, which means they use the
         * class default.
         */
        private ErrorLogSeverity errorLogSeverity;
        /**
         * Never set to true in this enum, so isFatal on a constant is always false, and a fatal
         * code exists only as the copy returned by setFatal.
         */
        private boolean fatal = false;

        ErrorCode(String value) {
            this.value = value;
        }

        /**
         * Passing a null severity here behaves like the one-argument constructor, because
         * getErrorLogSeverity falls back when the field is null.
         */
        ErrorCode(String value, @Nullable ErrorLogSeverity errorLogSeverity) {
            this.value = value;
            this.errorLogSeverity = errorLogSeverity;
        }

        /**
         * Returns the constant name, e.g. "ROW_INSERT_FAILED", which the fatal copy also reports
         * through its own toString.
         */
        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public String getResourceBundleKey() {
            return this.value;
        }

        /**
         * E.g. FAILED_TO_UPDATE_RUN gives ERROR from its constructor, while ROW_INSERT_FAILED has
         * no severity of its own and gives the class-level TRACE.
         */
        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return this.errorLogSeverity == null ? NwSysDataImportsException.errorLogSeverity : this.errorLogSeverity;
        }

        /**
         * The enum's declaring class is the outer exception, so every code here reports
         * "nwsysdataimportsexception" as its type.
         */
        @NonNull
        @Override
        public String getErrorType() {
            return this.getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
        }

        /**
         * Wraps this constant in a new object on each call, so two fatal copies of the same code
         * are different objects and compare unequal with ==.
         */
        @Override
        public DataImportErrorCode setFatal() {
            return DataImportErrorCode.fatal(this);
        }

        @Override
        public boolean isFatal() {
            return this.fatal;
        }

    }

    /**
     * Takes the interface type, so either a constant or a fatal copy from setFatal can be given;
     * the args go to NwSysException unchanged.
     */
    public NwSysDataImportsException(DataImportErrorCode errorCode, @Nullable String... args) {
        super(errorCode, args);
    }

    public NwSysDataImportsException(@NonNull Throwable cause, DataImportErrorCode errorCode, @Nullable String... args) {
        super(cause, errorCode, args);
    }

    /**
     * Like the cause constructor above, but also passes displayCausedBy on to NwSysException,
     * which decides how the cause is shown.
     */
    public NwSysDataImportsException(@NonNull Throwable cause, boolean displayCausedBy, DataImportErrorCode errorCode, @Nullable String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
}
