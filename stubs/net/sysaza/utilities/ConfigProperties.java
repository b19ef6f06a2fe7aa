/*
 * Stand-in for the platform's ConfigProperties: a setting comes from the current workspace's settings
 * (workspace.properties, then Java system properties), or from Java system properties when no workspace is open,
 * else the caller's default. Settings read here: QuickImportTimeout, CsvExportRowLimit, NW_EXPORT_FILE_SIZE_LIMIT,
 * IsTest (true: the modules tag records with TestId).
 */
package net.sysaza.utilities;

import net.sysaza.nwcontext.Workspace;

public final class ConfigProperties {
    private ConfigProperties() {
    }

    /** The setting {@code key} converted to {@code clazz} (String, Integer, Long, Double, Boolean), else the default. */
    public static <T> T getProperty(final Class<T> clazz, final String key, final T defaultValue) {
        final String value = setting(key);
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        try {
            final String text = value.trim();
            if (clazz == Integer.class) {
                return clazz.cast(Integer.valueOf(text));
            } else if (clazz == Long.class) {
                return clazz.cast(Long.valueOf(text));
            } else if (clazz == Double.class) {
                return clazz.cast(Double.valueOf(text));
            } else if (clazz == Boolean.class) {
                return clazz.cast(Boolean.valueOf(text));
            }
            return clazz.cast(text);
        } catch (final RuntimeException ex) {
            NwServerLogger.warning(() -> "Setting " + key + " = " + value + " is not a " + clazz.getSimpleName(), ex);
            return defaultValue;
        }
    }

    /** A start argument of the platform, read as the setting named like the argument. */
    public static String getArgValue(final ConfigProperties.NwArgs arg, final String defaultValue) {
        final String value = setting(arg.name());
        return value == null ? defaultValue : value;
    }

    public static boolean getIsTest() {
        return getProperty(Boolean.class, "IsTest", Boolean.FALSE);
    }

    public static String getTestId() {
        return setting("TestId");
    }

    private static String setting(final String key) {
        final Workspace workspace = Workspace.current();
        return workspace != null ? workspace.setting(key) : System.getProperty(key);
    }

    public enum NwArgs {
        NW_EXPORT_FILE_SIZE_LIMIT
    }
}
