/* Stand-in for the platform's NwSysException: the checked base of the system exceptions. */
package net.sysaza.utilities.exceptions.sys;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.NwException;

public class NwSysException extends NwException {
    public NwSysException(final ErrorCodeBase errorCode, final String... args) {
        super(errorCode, args);
    }

    public NwSysException(final Throwable cause, final ErrorCodeBase errorCode, final String... args) {
        super(cause, errorCode, args);
    }

    public NwSysException(final Throwable cause, final boolean displayCausedBy, final ErrorCodeBase errorCode,
            final String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
}
