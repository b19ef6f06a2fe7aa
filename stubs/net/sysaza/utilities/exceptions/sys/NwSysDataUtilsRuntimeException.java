/* Stand-in for the platform's NwSysDataUtilsRuntimeException: unchecked wrapper of NwSysDataUtilsException. */
package net.sysaza.utilities.exceptions.sys;

import net.sysaza.utilities.exceptions.NwRuntimeException;

public class NwSysDataUtilsRuntimeException extends NwRuntimeException {
    public NwSysDataUtilsRuntimeException(final NwSysDataUtilsException cause) {
        super(cause, true, cause.getErrorCode(), cause.getArgs());
    }
}
