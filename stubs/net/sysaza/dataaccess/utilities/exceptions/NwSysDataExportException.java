/*
 * Stand-in for the platform's NwSysDataExportException: the errors of data export, with every code the module uses
 * (messages in nwsysdataexportexception.properties).
 */
package net.sysaza.dataaccess.utilities.exceptions;

import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public class NwSysDataExportException extends NwSysException {
    public NwSysDataExportException(NwSysDataExportException.ErrorCode errorCode, String... args) {
        super(errorCode, args);
    }
    public NwSysDataExportException(Throwable cause, NwSysDataExportException.ErrorCode errorCode, String... args) {
        super(cause, errorCode, args);
    }
    public NwSysDataExportException(Throwable cause, boolean displayCausedBy, NwSysDataExportException.ErrorCode errorCode, String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
    public enum ErrorCode implements StandInErrorCode {
        ATTACHMENT_ERROR, BDM_ERROR, BDM_REFERENCE, CANNOT_EXPORT_FROM_DIFFERENT_TENANT, CANNOT_FIND_TABLE_TO_UPDATE_ON, CANNOT_UPDATE_BY_RECORD_JOIN_OR_SUB, CANNOT_UPDATE_UNOWNED_FIELD, CANT_FIND_LOGIC_BLOCK, DATA_EXPORT_OBJECT_WAS_NULL, DATA_ITEM_NOT_DATE_TIME, DATA_ITEM_NOT_ON_TABLE, EMPTY_LB, EXPORT_DIRECTORY, EXPORT_OBJECT_IS_NULL, EXPORT_UPLOAD, FAILED_FIND_LOGIC_BLOCK, FAILED_TO_UPDATE_ALL_EXPORTED_RECORDS, FINAL_TEXT_FIELD_EMPTY, ID_FETCH_FAILED, IMAGE_FORMAT, IMAGE_PREP, IMAGE_UPLOAD_FAILURE, INVALID_APP, INVALID_DI, INVALID_DI_SUBTABLE, INVALID_ESCAPE, INVALID_EXPORT_JOB, INVALID_EXPORT_OP, INVALID_EXPORT_QUERY_GROUP, INVALID_FIELD_ON_LOOKUP, INVALID_FILTER, INVALID_LOOKUP_BDM, INVALID_LOOKUP_FIELD, INVALID_MAPPINGS, INVALID_TABLE_TYPE, IO_INIT, IO_WRITE, LB_FAILURE, LB_HAS_ERRORS, LOGIC_BLOCK_IN_LIST_EMPTY, LOGIC_BLOCK_LIST_EMPTY, LOOKUP_FAILURE, MAPPINGS_TO_A_TABLE_EMPTY, MUST_PROVIDE_TABLE_FOR_HD_UPDATE, NAME_FETCH_FAILED, NON_MATCHING_BDM_TYPES, NO_FIELDS, NO_PRIMARY_TABLE_PROVIDED, NO_TABLES_PROVIDED, NO_USER_MAPPINGS_PROVIDED, PROVIDED_PRIMARY_JOIN_TO_FILTER, PROVIDED_TABLE_NOT_ON_JOIN, PROVIDED_TABLE_TO_FILTER_NON_JOIN, PROVIDED_UNSUPPORTED_LANGUAGE, RECURSION_DEPTH_LIMIT, RUN_COMMIT_FAILURE, RUN_UPDATE_FAILURE, SUCCESS_TEXT_FIELD_EMPTY, UNEXPECTED_ERROR, USER_TERMINATED, WORKFLOW_ERROR, XREF_ERROR;
        @Override
        public String getErrorType() {
            return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
        }
    }
}
