/*
 * Stand-in for the platform's hosting: one workspace, an H2 database (a file in the workspace folder, or in memory
 * for tests), its files (attachments, temp files) and its settings (workspace.properties, then Java system
 * properties).
 */
package net.sysaza.nwcontext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

public final class Workspace {
    private static volatile Workspace current;

    private final Path folder;
    private final String url;
    private final Properties settings = new Properties();
    private final Connection keepAlive;

    private Workspace(final Path folder, final String url) {
        this.folder = folder;
        this.url = url;
        final Path file = folder.resolve("workspace.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                settings.load(in);
            } catch (final IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        this.keepAlive = url.startsWith("jdbc:h2:mem:") ? newJdbcConnection() : null;
        current = this;
    }

    /** Opens (or creates) the workspace in a folder: database file {@code folder/db}. */
    public static Workspace open(final Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (final IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return new Workspace(folder.toAbsolutePath(), "jdbc:h2:file:" + folder.toAbsolutePath().resolve("db"));
    }

    /** A fresh workspace with an in-memory database and a temporary folder, for tests. */
    public static Workspace inMemory() {
        try {
            return new Workspace(Files.createTempDirectory("workspace"),
                    "jdbc:h2:mem:ws" + UUID.randomUUID().toString().replace("-", "") + ";DB_CLOSE_DELAY=-1");
        } catch (final IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static Workspace current() {
        return current;
    }

    public Path folder() {
        return folder;
    }

    public String url() {
        return url;
    }

    public String setting(final String key) {
        final String value = settings.getProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    public void setSetting(final String key, final String value) {
        settings.setProperty(key, value);
    }

    /** A new connection to a workspace database, by its url. */
    public static Connection connect(final String url) throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    public Connection newJdbcConnection() {
        try {
            return connect(url);
        } catch (final SQLException ex) {
            throw new IllegalStateException("cannot open workspace database " + url, ex);
        }
    }

    /** Closes the in-memory database of a test workspace. */
    public void close() throws SQLException {
        if (keepAlive != null) {
            keepAlive.close();
        }
    }
}
