/*
 * Exception for a data import whose configuration is wrong, carrying one of the codes in its
 * nested enum along with text arguments for the message. Each code holds a string that is returned
 * as its resource bundle key, reports TRACE severity, and takes its error type from the outer
 * class name. A code can be turned into a fatal copy through DataImportErrorCode. The constructors
 * hand the code, the arguments and any cause to NwSysException.
 */
package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NwSysDataImportsConfigException extends NwSysException {
    /**
     * Shared by every code below; unlike NwSysDataImportsException, this enum has no severity per
     * code.
     */
    private static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.TRACE;

    public enum ErrorCode implements DataImportErrorCode {

        /**
         * The string given to each constant is what getResourceBundleKey returns, so renaming a
         * constant keeps its key, while editing the string changes it.
         */
        CAN_NOT_CREATE_HEADER_FROM_FILE_TYPE("DI-CONFIG-00200"),
        IMPORT_DEF_DOES_NOT_EXIST("DI-CONFIG-00201"),

        HAS_MAPPED_FIELD_NOT_IN_DESTINATION_TABLE("DI-CONFIG-00213"),
        NO_FIELD_IN_DESTINATION_FOR_IMPLICIT_MAPPING("DI-CONFIG-00214"),

        ATTACHMENTS_WITH_ALL_OR_NOTHING("DI-CONFIG-00215"),
        TEXT_FILE_TYPE_WITH_NO_MAPPING("DI-CONFIG-00216"),

        NO_HEADERS_IN_SOURCE("DI-CONFIG-00220"),
        DUPLICATE_HEADERS_IN_SOURCE("DI-CONFIG-00221"),

        IMPLICIT_XML_MAPPING_NOT_SUPPORTED("DI-CONFIG-00230"),

        INVALID_HEADER_TYPE("DI-CONFIG-00250"),
        EMPTY_OR_NULL_HEADER_TYPE("DI-CONFIG-00251"),

        INCOMPATIBLE_HEADER_TYPE_FOR_LOOKUP("DI-CONFIG-00500"),
        DUPLICATE_MAPPING_FOR_LOOKUP_BY_NWID("DI-CONFIG-00501"),
        NOT_A_TABLE_LOOKUP_DATA_ITEM("DI-CONFIG-00502"),
        INVALID_SUBTYPE_FOR_LOOKUP_MAPPING("DI-CONFIG-00503"),
        LOOKUP_DATA_ITEM_HAS_NO_RELATED_TABLE("DI-CONFIG-00504"),
        COULD_NOT_FIND_SOURCE_COLUMN_INDEX("DI-CONFIG-00505"),
        COULD_NOT_FIND_LOOKUP_FIELD("DI-CONFIG-00506"),
        LOOKUP_FIELD_DOES_NOT_EXIST_IN_TABLE("DI-CONFIG-00507"),
        NO_LOOKUP_FIELD_FOR_COMPOSITE_LOOKUP("DI-CONFIG-00508"),
        INVALID_TYPE_FOR_MAPPING_IMPLEMENTATION("DI-CONFIG-00509"),
        TABLE_LOOKUP_HAS_NO_SPECIAL_TYPE("DI-CONFIG-00510"),

        // LOGIC BLOCKS
        LOGIC_BLOCKS_INVALID_TABLE("DI-CONFIG-00550"),
        LOGIC_BLOCK_NOT_FOUND("DI-CONFIG-00551"),
        LOGIC_BLOCK_HAS_NO_NAME("DI-CONFIG-00552"),
        LOGIC_BLOCK_INVALID_CONDITION_FIELD("DI-CONFIG-00553"),

        INVALID_COMPOSITE_TYPE("DI-CONFIG-00600"),

        CURRENCY_HAS_NO_MAPPED_VALUE("DI-CONFIG-00610"),

        CURRENCY_IS_MAPPED_HAS_NO_SOURCE("DI-CONFIG-0061D"),
        CURRENCY_HAS_TWO_MAPPED_VALUE_TYPES("DI-CONFIG-00611"),
        CURRENCY_HAS_NO_SUB_FIELD("DI-CONFIG-00612"),
        AMBIGUOUS_CURRENCY_CODE("DI-CONFIG-00613"),
        NO_DEFAULT_CURRENCY_CODE("DI-CONFIG-00614"),
        INACTIVE_CURRENCY_CODE("DI-CONFIG-10614"),
        AMBIGUOUS_CURRENCY_DECIMAL("DI-CONFIG-00615"),
        NO_DEFAULT_CURRENCY_DECIMAL("DI-CONFIG-00616"),

        NAME_HAS_NO_FORMAT("DI-CONFIG-00620"),
        NAME_HAS_NO_SUB_FIELD("DI-CONFIG-00621"),

        ADDRESS_HAS_NO_FORMAT("DI-CONFIG-00630"),
        ADDRESS_HAS_NO_SUB_FIELD("DI-CONFIG-00631"),

        INVALID_SYSTEM_FIELD_TYPE("DI-CONFIG-00650"),
        INVALID_RUN_NUMBER_DI_TYPE("DI-CONFIG-00651"),
        INVALID_ROW_NUMBER_DI_TYPE("DI-CONFIG-00652"),

        // Image
        IMAGE_NOT_SUPPORTED_FOR_DATASOURCE("DI-CONFIG-00670"),
        IMAGE_MAPPING_MISSING_SOURCE("DI-CONFIG-00671"),
        INVALID_IMAGE_MAPPING_HEADER("DI-CONFIG-00672"),

        // Attachments
        ATTACHMENT_NOT_SUPPORTED_FOR_DATASOURCE("DI-CONFIG-00680"),
        ATTACHMENT_NOT_SUPPORTED_FOR_TRANSACTION_BOUNDARY("DI-CONFIG-00680b"),
        ATTACHMENT_MAPPING_MISSING_SOURCE("DI-CONFIG-00681"),
        INVALID_ATTACHMENT_MAPPING_HEADER("DI-CONFIG-00682"),
        INVALID_TRANSACTION_SCOPE_WITH_ATTACHMENTS("DI-CONFIG-00683"),

        INVALID_ARCHIVE_TIME_FORMAT("DI-CONFIG-00700"),

        INVALID_ARCHIVE_NAME_FORMAT("DI-CONFIG-00701"),

        // Runtime Options
        OPTION_IS_MISSING_VALUE("DI-CONFIG-10100")
        ;


        private String value;
        /**
         * Never assigned in this enum, so isFatal on a constant is always false; fatal status
         * exists only in copies made by setFatal.
         */
        private boolean fatal;

        ErrorCode(@NonNull String value) {
            this.value = value;
        }

        @Override
        public boolean isFatal() {
            return this.fatal;
        }

        /**
         * E.g. IMPORT_DEF_DOES_NOT_EXIST.setFatal().isFatal() is true, while
         * IMPORT_DEF_DOES_NOT_EXIST.isFatal() stays false for every other exception using that
         * constant.
         */
        @Override
        public DataImportErrorCode setFatal() {
            return DataImportErrorCode.fatal(this);
        }

        @Override
        public @NonNull String getResourceBundleKey() {
            return this.value;
        }

        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return errorLogSeverity;
        }

        /**
         * getDeclaringClass gives ErrorCode, and its declaring class is the outer exception, so
         * every code here reports "nwsysdataimportsconfigexception".
         */
        @NonNull
        @Override
        public String getErrorType() {
            return this.getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
        }

    }

    /**
     * Takes only this class's ErrorCode, so a fatal copy from setFatal cannot be passed here,
     * unlike the constructors of NwSysDataImportsException, which accept any DataImportErrorCode.
     */
    public NwSysDataImportsConfigException(ErrorCode errorCode, @Nullable String... args) {
        super(errorCode, args);
    }

    /**
     * Same restriction on the code; the cause and displayCausedBy are passed unchanged to
     * NwSysException, which decides how they are shown.
     */
    public NwSysDataImportsConfigException(Throwable cause, boolean displayCausedBy, ErrorCode errorCode, @Nullable String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
}
