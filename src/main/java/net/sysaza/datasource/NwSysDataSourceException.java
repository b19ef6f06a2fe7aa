/*
 * Carries the failures of the S3 and SFTP data sources and of DataSourceFactory as NwSysException
 * instances keyed by an ErrorCode. Each code holds a DS-prefixed resource bundle key, and the
 * numbers fall into ranges: 1 to 4 shared, 10s for the attachment store, 20s for SFTP and 40s for
 * the factory. All codes report the one severity held in errorLogSeverity and the same error type,
 * taken from the enclosing class name, which ErrorMessagesTest prints when a message is missing.
 */
package net.sysaza.datasource;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.sys.NwSysException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/** NwSysDataSourceException is the exception of the data sources (attachment store and SFTP). */
public class NwSysDataSourceException extends NwSysException {

   /**
    * Shared by every code, so changing it changes the log level of all data-source errors.
    */
   private static final ErrorLogSeverity errorLogSeverity = ErrorLogSeverity.ERROR;

   /** Error codes of the data sources and of their factory. */
   public enum ErrorCode implements ErrorCodeBase {
      // both sources
      FAILED_FILE_VALIDATION("DS-00001"),
      FAILED_TO_COPY_TO_TEMP_FILE("DS-00002"),
      FAILED_TO_CREATE_TEMP_FILE("DS-00003"),
      FAILED_TO_DELETE_FILE("DS-00004"),
      // attachment store (S3)
      NON_EXISTENT_FILE_ERROR("DS-00010"),
      FILE_UPLOAD_AWS_FAILED("DS-00011"),
      FILE_UPLOAD_AWS_FAILED_UNKNOWN_ERROR("DS-00012"),
      // SFTP
      FAILED_SSH_CONNECTION("DS-00020"),
      FAILED_TO_AUTHENTICATE_SFTP_SERVER("DS-00021"),
      FAILED_TO_SETUP_SESSION("DS-00022"),
      FAILED_TO_GET_DIRECTORY_LIST("DS-00023"),
      FAILED_TO_RENAME_FILE("DS-00024"),
      FAILED_TO_MOVE_FILE("DS-00025"),
      FAILED_TO_MAKE_NEW_DIRECTORY("DS-00026"),
      CANNOT_UPLOAD_NULL_FILE("DS-00027"),
      OVERWRITE_EXISTING_FILE_UNALLOWED("DS-00028"),
      FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER("DS-00029"),
      FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER_UNKNOWN_ERROR("DS-00030"),
      FAILED_TO_CLOSE_SFTP_CLIENT("DS-00031"),
      FAILED_TO_CLOSE_SSH_CLIENT("DS-00032"),
      // factory
      MISSING_DATA_SOURCE_CONFIG("DS-00040"),
      DATA_SOURCE_CONFIG_NOT_FOUND("DS-00041");

      private final String value;

      ErrorCode(@NonNull final String value) {
         this.value = value;
      }

      @Override
      public @NonNull String getResourceBundleKey() {
         return value;
      }

      @Override
      public @NonNull String getErrorType() {
         // Goes from the constant's enum type up to the class that declares it, so every code
         // gives "nwsysdatasourceexception".
         return this.getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
      }

      @Override
      public ErrorLogSeverity getErrorLogSeverity() {
         return errorLogSeverity;
      }
   }

   /**
    * The args go to NwSysException together with the code; the factory passes, for example, the
    * type's display name, the table and the group id.
    */
   public NwSysDataSourceException(final ErrorCode errorCode, @Nullable final String... args) {
      super(errorCode, args);
   }

   public NwSysDataSourceException(@NonNull final Throwable cause, final ErrorCode errorCode,
      @Nullable final String... args) {
      super(cause, errorCode, args);
   }
}
