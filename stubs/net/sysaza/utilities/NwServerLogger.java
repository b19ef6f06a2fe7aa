/* Stand-in for the platform's NwServerLogger: logs through java.util.logging (logger "net.sysaza"). */
package net.sysaza.utilities;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NwServerLogger {
    private static final Logger LOGGER = Logger.getLogger("net.sysaza");

    private NwServerLogger() {
    }

    public static void trace(final Supplier<String> message) {
        LOGGER.log(Level.FINEST, message);
    }

    public static void debug(final Supplier<String> message) {
        LOGGER.log(Level.FINE, message);
    }

    public static void debug(final Supplier<String> message, final Throwable ex) {
        LOGGER.log(Level.FINE, ex, message);
    }

    public static void info(final Supplier<String> message, final Throwable ex) {
        LOGGER.log(Level.INFO, ex, message);
    }

    public static void warning(final Supplier<String> message, final Throwable ex) {
        LOGGER.log(Level.WARNING, ex, message);
    }

    public static void error(final Supplier<String> message, final Throwable ex) {
        LOGGER.log(Level.SEVERE, ex, message);
    }

    public static void error(final String message) {
        LOGGER.severe(message);
    }
}
