/*
 * Stand-in for the platform's NwSysUserIntegrationException: the errors of user integrations (messages in
 * nwsysuserintegrationexception.properties).
 */
package net.sysaza.dataaccess.utilities.exceptions;

import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public class NwSysUserIntegrationException extends NwSysException {
    public NwSysUserIntegrationException(NwSysUserIntegrationException.ErrorCode errorCode, String... args) {
        super(errorCode, args);
    }
    public NwSysUserIntegrationException(Throwable cause, NwSysUserIntegrationException.ErrorCode errorCode, String... args) {
        super(cause, errorCode, args);
    }
    public enum ErrorCode implements StandInErrorCode {
        INCORRECT_INTEGRATION_STATUS, NO_USER_FOUND, RUN_NUMBER_MISSING, USER_ACTIVATE, USER_NAME_EXISTS, USER_OVERRIDE;
        @Override
        public String getErrorType() {
            return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
        }
    }
}
