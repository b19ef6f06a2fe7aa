/*
 * Holds one tenant migration's settings and the messages gathered while it runs. Fields marked
 * with NwDataField map to named keys of a TenantMigrations record. The tenant pair and the three
 * message lists are kept only on the object. Setters return this so calls can be chained.
 * Package-private getters and add methods let code in the same package read the settings and
 * record each success, failure or warning.
 */
package net.sysaza.tenantmigrations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

@NwDataEnabled
public class TenantMigrationsObject {

    public static final String TABLE_NAME = "TenantMigrations";
    /**
     * Pairs the table name with BdmType.TENANT, so a query such as the one in TenantMigrationQuery
     * can address this table with a single entry.
     */
    public static final Map.Entry<String, BdmType> TABLE_ENTRY = Map.entry(TABLE_NAME, BdmType.TENANT);
    
    @NwDataField(key = "TenantMigrationName")
    private String migrationName;

    @NwDataField(key = "FromZone")
    private String fromZone;

    @NwDataField(key = "ToZone")
    private String toZone;

    @NwDataField(key = "FromLifecycle")
    private String fromLife;

    @NwDataField(key = "ToLifecycle")
    private String toLife;

    /**
     * Starts as true, so a migration stays in draft mode unless setDraftMode(false) is called.
     */
    @NwDataField(key = "TenantMigrationDraftMode")
    private boolean draftMode = true;

    /**
     * Starts as false, so objects without lifecycle data are left out unless
     * setIncludeNonLifecycleAwareObjects(true) is called.
     */
    @NwDataField(key = "IncludeNonLifecycleObjects")
    private boolean includeNonLifecycleObjects = false;

    /**
     * Unlike the fields above, the source and target tenants carry no NwDataField key, so they
     * must be set directly through their setters.
     */
    private String fromTenant;
    private String toTenant;

    /**
     * Each list is created once per object and never replaced. The getters return these same
     * lists, so anything a caller adds to them changes this object's results.
     */
    private final List<String> successes = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public List<String> getSuccesses() {
        return successes;
    }

    public List<String> getFailures() {
        return failures;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public TenantMigrationsObject setFromLife(String fromLife) {
        this.fromLife = fromLife;
        return this;
    }

    String getFromLife() {
        return this.fromLife;
    }

    public TenantMigrationsObject setToLife(String toLife) {
        this.toLife = toLife;
        return this;
    }

    String getToLife() {
        return this.toLife;
    }

    public TenantMigrationsObject setFromZone(String fromZone) {
        this.fromZone = fromZone;
        return this;
    }

    String getFromZone() {
        return this.fromZone;
    }

    public TenantMigrationsObject setToZone(String toZone) {
        this.toZone = toZone;
        return this;
    }

    String getToZone() {
        return this.toZone;
    }

    public TenantMigrationsObject setMigrationName(String migrationName) {
        this.migrationName = migrationName;
        return this;
    }

    public String getFromTenant() {
        return fromTenant;
    }

    public String getToTenant() {
        return toTenant;
    }

    public TenantMigrationsObject setToTenant(String toTenant) {
        this.toTenant = toTenant;
        return this;
    }

    public TenantMigrationsObject setFromTenant(String fromTenant) {
        this.fromTenant = fromTenant;
        return this;
    }

    /**
     * Sets the field stored under the IncludeNonLifecycleObjects key.
     */
    public TenantMigrationsObject setIncludeNonLifecycleAwareObjects(boolean includeNonLifecycleAwareObjects) {
        this.includeNonLifecycleObjects = includeNonLifecycleAwareObjects;
        return this;
    }

    String getMigrationName() {
        return migrationName;
    }

    boolean isIncludeNonLifecycleObjects() {
        return includeNonLifecycleObjects;
    }

    public TenantMigrationsObject setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
        return this;
    }

    public boolean isDraftMode() {
        return draftMode;
    }

    void addValueToWarnings(String newWarning) {
        this.warnings.add(newWarning);
    }

    void addValueToSuccesses(String succeededValue) {
        this.successes.add(succeededValue);
    }

    void addValueToFailures(String failedValue) {
        this.failures.add(failedValue);
    }
}
