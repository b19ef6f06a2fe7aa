package net.sysaza.coretotenantslimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.sysaza.NwDbTestRecords;
import net.sysaza.coretotenantslimer.configs.DataImportRunsConfig;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoreToTenantSlimerTest {
    private NwContext ctx;

    @BeforeEach
    void context() {
        ctx = NwContext.open(Workspace.inMemory());
    }

    /** The slimer moves the tenant's core runs (read across tenants, filtered by stripe) and skips those already there. */
    @Test
    void slimerCopiesTheTenantsCoreRecordsAndSkipsDuplicates() throws Exception {
        final NwContext other = new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build();
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, "DataImportRuns",
                new Document("nwId", "a"), new Document("nwId", "b"), new Document("nwId", "c"));
        NwDbTestRecords.insert(other, BdmType.COREADMIN, "DataImportRuns", new Document("nwId", "d"));
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "DataImportRuns", new Document("nwId", "b"));

        final Document out = new CoreToTenantSlimer().execute(MethodType.CORE_TO_TENANT_DATA_IMPORT_RUNS, ctx, new Document());

        assertEquals(List.of("Found 3 records and transferred 2 to tenant tenant1."), out.getList("report", String.class));
        assertNotNull(DataImportDbUtils.getRunDocument(ctx, "c"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "d"));
    }

    /** rollBack goes back to the save point; commit keeps the rest; closing uncommitted work drops it. */
    @Test
    void rollbackReturnsToTheSavePoint() throws Exception {
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            insert.insert(new Document("nwId", "kept"));
            insert.setSavePoint();
            insert.insert(new Document("nwId", "undone"));
            insert.rollBack();
            insert.commit();
        }
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            insert.insert(new Document("nwId", "uncommitted"));
        }
        assertNotNull(DataImportDbUtils.getRunDocument(ctx, "kept"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "undone"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "uncommitted"));
    }

    @Test
    void insertingAnExistingNwIdIsDuplicateKey() throws Exception {
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            assertEquals(1, insert.insert(new Document("nwId", "r1")));
            assertEquals(NwSysDBException.ErrorCode.DUPLICATE_KEY,
                    assertThrows(NwException.class, () -> insert.insert(new Document("nwId", "r1"))).getErrorCode());
        }
    }
}
