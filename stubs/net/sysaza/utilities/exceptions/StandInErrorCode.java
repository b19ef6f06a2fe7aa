/*
 * Part of the platform stand-in: the error codes of the stand-in's own errors. The key is the constant's name, the
 * message bundle is the lower-case name of the class that declares the enum, unless the code carries its message.
 */
package net.sysaza.utilities.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public interface StandInErrorCode extends ErrorCodeBase {
    String name();

    Class<?> getDeclaringClass();

    /** The message, with {0}-style places, or null to take it from the bundle. */
    default String message() {
        return null;
    }

    @Override
    default String getResourceBundleKey() {
        return name();
    }

    @Override
    default String getErrorType() {
        return getDeclaringClass().getEnclosingClass().getSimpleName().toLowerCase();
    }

    @Override
    default ErrorLogSeverity getErrorLogSeverity() {
        return ErrorLogSeverity.ERROR;
    }

    @Override
    default String getErrorMessage(final Locale locale, final String... args) {
        return message() == null ? ErrorCodeBase.super.getErrorMessage(locale, args)
                : new MessageFormat(message(), Locale.ROOT).format(args == null ? new Object[0] : args);
    }
}
