/* Stand-in for the platform's NwSysDataUtilsException: what NwDataUtils (and NwFile) throw, with its error codes. */
package net.sysaza.utilities.exceptions.sys;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.StandInErrorCode;

public class NwSysDataUtilsException extends NwSysException {
    public NwSysDataUtilsException(final ErrorCodeBase errorCode, final String... args) {
        super(errorCode, args);
    }

    public NwSysDataUtilsException(final Throwable cause, final ErrorCodeBase errorCode, final String... args) {
        super(cause, errorCode, args);
    }

    public enum ErrorCode implements StandInErrorCode {
        MISSING_REQUIRED_FIELD, CONVERSION_FAILED, NO_CONSTRUCTOR, REFLECTION_FAILED, HOOK_FAILED, FILE_DELETE_FAILED;
    }
}
