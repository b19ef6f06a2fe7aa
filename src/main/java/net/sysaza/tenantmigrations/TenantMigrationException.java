/*
 * Defines the error codes for tenant migrations. Each code carries a resource bundle key, names
 * the outer exception class as its error type, and logs at INFO. The exception passes its code and
 * message arguments to NwSysException.
 */
package net.sysaza.tenantmigrations;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/** TenantMigrationException is an exception specific to tenant migrations. */
public class TenantMigrationException extends NwSysException {

  private static final String RESOURCE_FILE_NAME = "tenantmigrationexception";
  /**
   * Every error code returns this one severity.
   */
  protected static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.INFO;

  /** List of all Error Codes specific to tenant migrations. */
  public enum ErrorCode implements ErrorCodeBase {
    /**
     * Each constant's string is the resource bundle key its message is looked up under.
     */
    TENANT_MIGRATION_MISSING("TEN-MIG-00001"),
    NO_JOB_DETAILS("TEN-MIG-00002"),
    MATCHING_TO_AND_FROM_ZONES("TEN-MIG-00003"),
    RECORD_FAILED_TO_INSERT_WITH_EXCEPTION("TEN-MIG-00004"),
    RECORD_FAILED_TO_INSERT("TEN-MIG-00005");

    private String value;

    private ErrorCode(@NonNull String value) {
      this.value = value;
    }

    @Override
    public @NonNull String getResourceBundleKey() {
      return value;
    }

    @Override
    public @NonNull String getErrorType() {
      // The first getDeclaringClass yields ErrorCode and the second yields the outer class, so
      // this returns "tenantmigrationexception". That is the same string as RESOURCE_FILE_NAME.
      return this.getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
    }

    @Override
    public ErrorLogSeverity getErrorLogSeverity() {
      return errorLogSeverity;
    }
  }

  /**
   * args may be empty; they are handed on unchanged for the message.
   */
  public TenantMigrationException(ErrorCode errorCode, @Nullable String... args) {
    super(errorCode, args);
  }

  @Override
  public @NonNull String getErrorType() {
    return RESOURCE_FILE_NAME;
  }
}
