/*
 * Stand-in for the platform's NwException: the checked exception of the platform, carrying its error code and
 * arguments; its message comes from the code's message bundle (see ErrorCodeBase).
 */
package net.sysaza.utilities.exceptions;

import java.util.Locale;

public class NwException extends Exception {
    private final transient ErrorCodeBase errorCode;
    private final String[] args;

    public NwException(final ErrorCodeBase errorCode, final String... args) {
        this(null, false, errorCode, args);
    }

    public NwException(final Throwable cause, final ErrorCodeBase errorCode, final String... args) {
        this(cause, true, errorCode, args);
    }

    public NwException(final Throwable cause, final boolean displayCausedBy, final ErrorCodeBase errorCode,
            final String... args) {
        super(errorCode == null ? null : errorCode.getResourceBundleKey(), cause);
        this.errorCode = errorCode;
        this.args = args == null ? new String[0] : args;
    }

    public ErrorCodeBase getErrorCode() {
        return errorCode;
    }

    public String[] getArgs() {
        return args;
    }

    public String getErrorType() {
        return errorCode.getErrorType();
    }

    public String getTranslatedMessage(final Locale locale) {
        return errorCode.getErrorMessage(locale, args);
    }

    @Override
    public String getMessage() {
        return getTranslatedMessage(Locale.ROOT);
    }
}
