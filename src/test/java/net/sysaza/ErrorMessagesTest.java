/*
 * Checks that the error codes of nine exception enums all have a written message: their values are
 * flattened into one stream, and each code's message for Locale.ROOT is compared with its own
 * bundle key.
 */
package net.sysaza;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;
import java.util.stream.Stream;

import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.datasource.NwSysDataSourceException;
import net.sysaza.quickimport.exceptions.FileStreamerException;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.tenantmigrations.TenantMigrationException;
import net.sysaza.translationintegration.TranslationIntegrationException;
import net.sysaza.utilities.exceptions.ErrorCodeBase;

import org.junit.jupiter.api.Test;

/** Every error code of the modules has a message in the bundle that its getErrorType() names. */
class ErrorMessagesTest {

    @Test
    void everyErrorCodeHasABundleMessage() {
        // A message that begins with the key, such as one starting "DS-00041" for
        // DATA_SOURCE_CONFIG_NOT_FOUND, counts as missing. The failure text is built lazily and
        // names the error type and the key. Because values() is used, new codes in any listed enum
        // are checked without changing the test.
        Stream.of(QuickImportException.ErrorCode.values(), FileStreamerException.ErrorCode.values(),
                TenantMigrationException.ErrorCode.values(), TranslationIntegrationException.ErrorCode.values(),
                NwSysDataSourceException.ErrorCode.values(), NwSysDataImportsException.ErrorCode.values(),
                NwSysDataImportsConfigException.ErrorCode.values(), NwSysDataImportsParsingException.ErrorCode.values(),
                NwSysDataImportsProcessException.ErrorCode.values())
                .flatMap(Stream::of)
                .forEach(code -> assertFalse(message(code).startsWith(code.getResourceBundleKey()),
                        () -> code.getErrorType() + " has no message for " + code.getResourceBundleKey()));
    }

    private static String message(final ErrorCodeBase code) {
        // A fixed locale keeps the result independent of the machine's default locale.
        return code.getErrorMessage(Locale.ROOT);
    }
}
