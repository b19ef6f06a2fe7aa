package net.sysaza.nwdb;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwSysDBException extends NwSysException {
    public NwSysDBException(NwSysDBException.ErrorCode errorCode, String... args) {
        super(errorCode, args);
    }
    public enum ErrorCode implements ErrorCodeBase {
        DUPLICATE_KEY;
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
