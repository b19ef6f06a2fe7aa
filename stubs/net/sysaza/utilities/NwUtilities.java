/* Stand-in for the platform's NwUtilities: facts about the running Java. */
package net.sysaza.utilities;

public final class NwUtilities {
    private NwUtilities() {
    }

    /** True on Java 17 or newer (whose LineNumberReader also counts a last line without a line end). */
    public static boolean isJava17() {
        return Runtime.version().feature() >= 17;
    }
}
