/*
 * Defines the runtime exception raised when a translation record can't be exported or imported,
 * with an enum of error codes whose strings serve as resource bundle keys; the arguments passed
 * with a code name the field or data item involved.
 */
package net.sysaza.translationintegration;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The Class TranslationIntegrationException.
 *
 */
public class TranslationIntegrationException extends NwRuntimeException {

  /**
   * Error codes related to translation integration
   */
  public enum ErrorCode implements ErrorCodeBase {
    /**
     * Each constant's string is returned as its resource bundle key, so these codes should stay
     * unique.
     */
    INVALID_TRANSLATION_VALUE_TYPE("TI-0001"),
    MISSING_REQUIRED_EXPORT_FIELD("TI-0002"),
    MISSING_REQUIRED_EXPORT_FIELD_VALUE("TI-0003"),
    MISSING_REQUIRED_IMPORT_FIELD("TI-0004"),
    MISSING_REQUIRED_IMPORT_FIELD_VALUE("TI-0005");

    private final String code;

    ErrorCode(String code) {
      this.code = code;
    }

    @Override
    public String getResourceBundleKey() {
      return code;
    }

    @Override
    public ErrorLogSeverity getErrorLogSeverity() {
      // Every code reports INFO severity, whichever code it is.
      return ErrorLogSeverity.INFO;
    }

    @Override
    public @NonNull String getErrorType() {
      // Goes from the enum up to its enclosing exception class, so every code yields
      // translationintegrationexception; if the enum were not nested, the outer lookup would
      // return null.
      return getDeclaringClass().getDeclaringClass().getSimpleName().toLowerCase();
    }
  }

  /**
   * Constructor
   * @param errorCode error code
   * @param args arguments
   */
  protected TranslationIntegrationException(@NonNull ErrorCodeBase errorCode, @Nullable String... args) {
    // The args become message arguments; the callers shown pass field names, or a data item name
    // and its type value.
    super(errorCode, args);
  }
}
