package net.sysaza.datasource;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwSysDataSourceException extends NwSysException {
    public NwSysDataSourceException(NwSysDataSourceException.ErrorCode errorCode, String... args) {
        super(errorCode, args);
    }
    public NwSysDataSourceException(Throwable cause, NwSysDataSourceException.ErrorCode errorCode, String... args) {
        super(cause, errorCode, args);
    }
    public enum ErrorCode implements ErrorCodeBase {
        CANNOT_UPLOAD_NULL_FILE, FAILED_FILE_VALIDATION, FAILED_SSH_CONNECTION, FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER, FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER_UNKNOWN_ERROR, FAILED_TO_AUTHENTICATE_SFTP_SERVER, FAILED_TO_CLOSE_SFTP_CLIENT, FAILED_TO_CLOSE_SSH_CLIENT, FAILED_TO_COPY_TO_TEMP_FILE, FAILED_TO_CREATE_TEMP_FILE, FAILED_TO_DELETE_FILE, FAILED_TO_GET_DIRECTORY_LIST, FAILED_TO_MAKE_NEW_DIRECTORY, FAILED_TO_MOVE_FILE, FAILED_TO_RENAME_FILE, FAILED_TO_SETUP_SESSION, FILE_UPLOAD_AWS_FAILED, FILE_UPLOAD_AWS_FAILED_UNKNOWN_ERROR, NON_EXISTENT_FILE_ERROR, OVERWRITE_EXISTING_FILE_UNALLOWED;
        @Override
        public String getResourceBundleKey() {
            return name();
        }
        @Override
        public String getErrorType() {
            return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
        }
        @Override
        public ErrorLogSeverity getErrorLogSeverity() {
            return ErrorLogSeverity.ERROR;
        }
    }
}
