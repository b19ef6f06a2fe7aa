/*
 * Checks that ServiceLoader finds exactly one provider for each MethodType and each BatchJobType,
 * as the providers report them through getTypes().
 */
package net.sysaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.ServiceLoader;

import net.sysaza.batch.BatchJobFactory;
import net.sysaza.batch.BatchJobType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;

import org.junit.jupiter.api.Test;

class RegistrationTest {

    /** Each MethodType and BatchJobType the modules declare is served by exactly one registered entry point. */
    @Test
    void everyMethodTypeAndJobTypeHasOneRegisteredEntryPoint() {
        // Each provider is instantiated with get(). A type claimed by no provider or by two gives
        // a count other than 1, and the assertion message names the type.
        final List<SystemLibraryMethod> methods = ServiceLoader.load(SystemLibraryMethod.class).stream()
                .map(ServiceLoader.Provider::get).toList();
        for (final MethodType type : MethodType.values()) {
            assertEquals(1, methods.stream().filter(m -> m.getTypes().contains(type)).count(), type.name());
        }
        // BatchJobFactory providers are checked the same way.
        final List<BatchJobFactory> factories = ServiceLoader.load(BatchJobFactory.class).stream()
                .map(ServiceLoader.Provider::get).toList();
        for (final BatchJobType type : BatchJobType.values()) {
            assertEquals(1, factories.stream().filter(f -> f.getTypes().contains(type)).count(), type.name());
        }
    }
}
