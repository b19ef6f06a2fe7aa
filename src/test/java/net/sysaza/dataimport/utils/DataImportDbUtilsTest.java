/*
 * Checks that DataImportDbUtils lookups are scoped by the NwContext. Records inserted for one
 * tenant are invisible to a context built from the same user with a different tenant or zone.
 * Records are placed with NwDbTestRecords in an in-memory workspace, in TENANT or TENANTCOREADMIN
 * collections. Lookups by run id, base setting and template name are then checked against each
 * context.
 */
package net.sysaza.dataimport.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Queries keep to the context's tenant and zone. */
class DataImportDbUtilsTest {
    @Test
    void queriesSeeOnlyTheContextsTenantAndZone() throws Exception {
        final NwContext tenant1 = NwContext.open(Workspace.inMemory());
        // Both derived contexts share the first context's user and differ from it in only the
        // tenant or only the zone.
        final NwContext tenant2 = new NwUserContextBuilder(tenant1.getUser()).setTenant("tenant2").build();
        final NwContext zone2 = new NwUserContextBuilder(tenant1.getUser()).setZone("zone2").build();
        NwDbTestRecords.insert(tenant1, BdmType.TENANT, "DataImportRuns", new Document("nwId", "run1"));
        NwDbTestRecords.insert(tenant1, BdmType.TENANT, "BaseSettings", new Document("GlobalSetting", false));
        NwDbTestRecords.insert(tenant2, BdmType.TENANT, "BaseSettings", new Document("GlobalSetting", true).append("Name", "t2"));
        NwDbTestRecords.insert(tenant2, BdmType.TENANTCOREADMIN, "DataImportTemplates", new Document("DataImportName", "Items"));

        // The returned record carries an nwTenantStripe of tenant1, which the inserted Document
        // did not set.
        assertEquals("tenant1", DataImportDbUtils.getRunDocument(tenant1, "run1").getString("nwTenantStripe"));
        assertNull(DataImportDbUtils.getRunDocument(tenant2, "run1"));
        // Changing only the zone hides the record just as changing the tenant does.
        assertNull(DataImportDbUtils.getRunDocument(zone2, "run1"));
        // With GlobalSetting false, the tenant1 lookup yields an empty document. The tenant2
        // record, with GlobalSetting true, is returned.
        assertTrue(DataImportDbUtils.getBaseSetting(tenant1).isEmpty());
        assertEquals("t2", DataImportDbUtils.getBaseSetting(tenant2).getString("Name"));
        assertEquals("Items", DataImportDbUtils.getDataImportDocByName(tenant2, "Items").getString("DataImportName"));
        // A template stored only under tenant2 is not found for tenant1, and the failure is an
        // NwException carrying IMPORT_DEF_DOES_NOT_EXIST rather than a null result.
        assertEquals(NwSysDataImportsConfigException.ErrorCode.IMPORT_DEF_DOES_NOT_EXIST, assertThrows(NwException.class,
                () -> DataImportDbUtils.getDataImportDocByName(tenant1, "Items")).getErrorCode());
    }
}
