/*
 * Stand-in for the platform's NwContext: who and where a call runs (tenant, zone, lifecycle, application, user,
 * locale) on a workspace, and the one transaction it owns: a cached JDBC connection with autocommit off.
 */
package net.sysaza.nwcontext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.utilities.exceptions.NwException;

public class NwContext implements AutoCloseable {
    private final Workspace workspace;
    private final NwUser user;
    private final String transactionId = UUID.randomUUID().toString();
    private final Map<String, Object> properties = new HashMap<>();
    private final Document errorDoc = new Document();
    private final List<Document> uiHints = new ArrayList<>();
    private String lifecycle;
    private String application;
    private String nateId;
    private Connection jdbc;
    private Savepoint savePoint;

    NwContext(final Workspace workspace, final NwUser user) {
        this.workspace = workspace;
        this.user = user;
        this.lifecycle = user.lifecycle;
        this.application = user.application;
    }

    /**
     * The context of the workspace's own settings (tenant, zone, lifecycle, user, application, language); the setting
     * nwDebugMode becomes the context property that sends imports and exports through the debugger.
     */
    public static NwContext open(final Workspace ws) {
        final NwContext ctx = new NwContext(ws, new NwUser(ws, setting(ws, "user", "admin"), setting(ws, "tenant", "tenant1"),
                setting(ws, "baseTenant", setting(ws, "tenant", "tenant1")), setting(ws, "zone", "zone1"),
                setting(ws, "lifecycle", "Production"), setting(ws, "application", null), setting(ws, "language", "en")));
        if (ws.setting("nwDebugMode") != null) {
            ctx.setProperty("nwDebugMode", Boolean.parseBoolean(ws.setting("nwDebugMode")));
        }
        return ctx;
    }

    static String setting(final Workspace ws, final String key, final String def) {
        final String value = ws.setting(key);
        return value == null || value.isBlank() ? def : value;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /** The context's transaction: its cached connection, opened on first use. */
    public Connection jdbc() throws NwException {
        try {
            if (jdbc == null || jdbc.isClosed()) {
                jdbc = workspace.newJdbcConnection();
                jdbc.setAutoCommit(false);
            }
            return jdbc;
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    public NwContext.NwUser getUser() {
        return user;
    }

    public NwContext.TenantData getTenantData() {
        return new TenantData(workspace);
    }

    public NwContext.ZoneData getZoneData() {
        return new ZoneData(workspace, user.zone);
    }

    public String getTenant() {
        return user.tenant;
    }

    public String getBaseTenant() {
        return user.baseTenant;
    }

    public String getZone() {
        return user.zone;
    }

    public String getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(final String lifecycle) {
        this.lifecycle = lifecycle;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(final String application) {
        this.application = application;
    }

    public String getNateId() {
        return nateId;
    }

    public void setNateId(final String nateId) {
        this.nateId = nateId;
    }

    public Locale getLocale() {
        return Locale.forLanguageTag(user.language);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Document getErrorDoc() {
        return errorDoc;
    }

    public List<Document> getUiHintsDoc() {
        return uiHints;
    }

    public <T> T getProperty(final Class<T> clazz, final String key, final T defaultValue) {
        final Object value = properties.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
    }

    public void setProperty(final String key, final Object value) {
        properties.put(key, value);
    }

    public void setSavePoint(final String savePointName) throws NwException {
        try {
            savePoint = jdbc().setSavepoint(savePointName);
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    /** Rolls back to the last save point, or the whole transaction when none is set. */
    public void rollback(final String message) throws NwException {
        try {
            if (savePoint != null) {
                jdbc().rollback(savePoint);
                savePoint = null;
            } else {
                jdbc().rollback();
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    public void commit() throws NwException {
        try {
            jdbc().commit();
            savePoint = null;
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    /** In draft mode nothing is kept: the transaction is rolled back. */
    public void commit(final boolean draftMode) throws NwException {
        if (draftMode) {
            savePoint = null;
            rollback("draft mode");
        } else {
            commit();
        }
    }

    /** Ends the context: what is not committed is rolled back. */
    @Override
    public void close() {
        if (jdbc != null) {
            try {
                jdbc.rollback();
                jdbc.close();
            } catch (final SQLException ex) {
                throw new IllegalStateException(ex);
            }
            jdbc = null;
        }
    }

    /** Who runs the context and where: handed to NwUserContextBuilder to build another context. */
    public static class NwUser {
        final Workspace workspace;
        final String name;
        final String tenant;
        final String baseTenant;
        final String zone;
        final String lifecycle;
        final String application;
        final String language;

        NwUser(final Workspace workspace, final String name, final String tenant, final String baseTenant,
                final String zone, final String lifecycle, final String application, final String language) {
            this.workspace = workspace;
            this.name = name;
            this.tenant = tenant;
            this.baseTenant = baseTenant;
            this.zone = zone;
            this.lifecycle = lifecycle;
            this.application = application;
            this.language = language;
        }

        public String getName() {
            return name;
        }
    }

    public static class TenantData {
        private final Workspace workspace;

        TenantData(final Workspace workspace) {
            this.workspace = workspace;
        }

        public List<String> getSupportedLanguageTags() {
            return Arrays.asList(setting(workspace, "languages", "en").split("\\s*,\\s*"));
        }
    }

    public static class ZoneData {
        private final Workspace workspace;
        private final String zone;

        ZoneData(final Workspace workspace, final String zone) {
            this.workspace = workspace;
            this.zone = zone;
        }

        public String getBaseLife() {
            return setting(workspace, "baseLifecycle", "Production");
        }

        public String getClientURL() {
            return setting(workspace, "clientURL", "http://localhost:8080");
        }

        /** The zone's database details: the workspace database. */
        public Document getDbDetls() {
            return new Document("url", workspace.url()).append("zone", zone);
        }
    }

    @Override
    public String toString() {
        return Objects.toString(user.tenant) + "/" + user.zone + "/" + lifecycle;
    }
}
