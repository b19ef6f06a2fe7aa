/* Stand-in for the platform's DebugMessageCode: the debugger's messages, formatted with their arguments. */
package net.sysaza.debugging;

import java.text.MessageFormat;
import java.util.Locale;

public enum DebugMessageCode {
    DATA_EXPORT_NOTIFICATION_MESSAGE("Data export debug session finished"),
    DATA_EXPORT_SUMMARY("Debugging data export {0}"),
    DATA_IMPORT_NOTIFICATION_MESSAGE("Data import debug session finished"),
    DATA_IMPORT_SUMMARY("Debugging data import {0}");

    private final String message;

    DebugMessageCode(final String message) {
        this.message = message;
    }

    public String getMessage(final Locale locale, final Object... args) {
        return new MessageFormat(message, locale == null ? Locale.ROOT : locale).format(args);
    }
}
