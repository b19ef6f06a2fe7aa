/*
 * Stand-in for the platform's ApplicationProcessor: an application (record of Applications, BdmType TENANTCORE, key
 * ApplicationName; see ApplicationsSchemaLoader) opened on a table for a fetch; an unknown application fails. The
 * stand-in's fetch does not narrow what it reads by application, so the processor carries nothing further.
 */
package net.sysaza.dataaccess;

import net.sysaza.dataaccess.applications.ApplicationsSchemaLoader;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class ApplicationProcessor {
    private ApplicationProcessor() {
    }

    public static ApplicationProcessor createApp(final NwContext nwCtx, final String application, final String table)
            throws NwException {
        try (MetadataQuery query = new MetadataQuery()) {
            query.loadSingleData(nwCtx, nwCtx.getLifecycle(), ApplicationsSchemaLoader.TABLE, "ApplicationName",
                    application, BdmType.TENANTCORE, null);
            if (!query.hasNext()) {
                throw MetadataStore.ErrorCode.UNKNOWN_APPLICATION.of(application);
            }
            return new ApplicationProcessor();
        }
    }
}
