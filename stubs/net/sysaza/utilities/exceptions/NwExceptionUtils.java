/* Stand-in for the platform's NwExceptionUtils: helpers for exception arguments. */
package net.sysaza.utilities.exceptions;

import java.util.Arrays;

public final class NwExceptionUtils {
    private NwExceptionUtils() {
    }

    public static String[] stringifyArgs(final Object... args) {
        return args == null ? new String[0] : Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
    }
}
