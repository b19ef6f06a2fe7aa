/* Stand-in for the platform's NwRuntimeException: the unchecked twin of NwException. */
package net.sysaza.utilities.exceptions;

import java.util.Locale;

public class NwRuntimeException extends RuntimeException {
    private final transient ErrorCodeBase errorCode;
    private final String[] args;

    public NwRuntimeException(final ErrorCodeBase errorCode, final String... args) {
        this(null, false, errorCode, args);
    }

    public NwRuntimeException(final Throwable cause, final boolean displayCausedBy, final ErrorCodeBase errorCode,
            final String... args) {
        super(errorCode == null ? null : errorCode.getResourceBundleKey(), cause);
        this.errorCode = errorCode;
        this.args = args == null ? new String[0] : args;
    }

    public ErrorCodeBase getErrorCode() {
        return errorCode;
    }

    public String getTranslatedMessage(final Locale locale) {
        return errorCode.getErrorMessage(locale, args);
    }

    @Override
    public String getMessage() {
        return getTranslatedMessage(Locale.ROOT);
    }
}
