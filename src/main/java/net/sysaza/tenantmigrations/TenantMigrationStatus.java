package net.sysaza.tenantmigrations;

/**
 * An enum representing the current status of the migration. This helps decide what notification to
 * represent the migration as.
 */
public enum TenantMigrationStatus {
  SUCCESS,
  FAILURE,
  SUCCEEDED_WITH_ERRORS,
  TERMINATED,
  /**
   * In notifications, UNINITIALIZED and INITIALIZED are both reported as failed.
   */
  UNINITIALIZED,
  INITIALIZED;
}
