/*
 * Stand-in for the platform's ErrorCodeBase: an error code names its message bundle (getErrorType) and its key.
 * The message is looked up in that bundle and formatted with the arguments; without bundle or key it is the key
 * followed by the arguments.
 */
package net.sysaza.utilities.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public interface ErrorCodeBase {
    String getResourceBundleKey();

    String getErrorType();

    ErrorLogSeverity getErrorLogSeverity();

    default String getErrorMessage(final Locale locale, final String... args) {
        final Object[] values = args == null ? new Object[0] : args;
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(getErrorType(), locale == null ? Locale.ROOT : locale);
            return new MessageFormat(bundle.getString(getResourceBundleKey()), locale == null ? Locale.ROOT : locale)
                    .format(values);
        } catch (final MissingResourceException | IllegalArgumentException ex) {
            final StringBuilder message = new StringBuilder(getResourceBundleKey());
            for (final Object value : values) {
                message.append(' ').append(value);
            }
            return message.toString();
        }
    }
}
