/*
 * Stores the user jdoe and a NEW UserIntegration row for JDoe, then runs userExistenceCheck twice.
 * A copy renamed Ann passes, and the row itself clashes. The row's status is then read by nwId
 * through the low-level query builder, both before and after a rollback.
 */
package net.sysaza.userintegrations;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.utilities.exceptions.NwSysUserIntegrationException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** An existing user ($or of the name as given and in lower case) marks the integration ERR, committed at once. */
class UserIntegrationsUtilitiesTest {
    @Test
    void existingUserMarksTheRowErrCommitted() throws Exception {
        final Workspace ws = Workspace.inMemory();
        final NwContext ctx = NwContext.open(ws);
        final Document integration = new Document("nwId", "ui1").append("UserName", "JDoe").append("IntegrationStatus", "NEW")
                .append("ImportRunNumber", 7);
        NwDbTestRecords.insert(ctx, BdmType.CLOUDAUTH, "znwUsers", new Document("UserName", "jdoe"));
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "UserIntegration", integration);

        assertDoesNotThrow(() -> UserIntegrationsUtilities.userExistenceCheck(ctx,
                UserIntegrationObject.createUserIntegrationObject(ctx, new Document(integration).append("UserName", "Ann"))));
        final UserIntegrationObject jdoe = UserIntegrationObject.createUserIntegrationObject(ctx, integration);
        assertEquals(NwSysUserIntegrationException.ErrorCode.USER_NAME_EXISTS, assertThrows(NwException.class,
                () -> UserIntegrationsUtilities.userExistenceCheck(ctx, jdoe)).getErrorCode());
        // ERR is visible in the same context right after the throw.
        assertEquals("ERR", status(ctx));
        ctx.rollback("a rollback keeps the committed mark");
        // A context opened afresh on the same workspace still reads ERR after the rollback.
        assertEquals("ERR", status(NwContext.open(ws)));
        // The rest of the row is left as it was; ImportRunNumber is read through Number, so the
        // check holds whatever integer type the store returns.
        assertEquals(7, ((Number) new NwDbQueryStatementLowLevelBuilder(ctx, Map.entry("UserIntegration", BdmType.TENANT))
                .setNwIdFilterCriteria("ui1").build().findFirst().orElseThrow().get("ImportRunNumber")).intValue());
    }

    private static String status(final NwContext ctx) throws NwException {
        // Looks up row ui1 in the TENANT UserIntegration table; orElseThrow fails the test if the
        // row is gone.
        return new NwDbQueryStatementLowLevelBuilder(ctx, Map.entry("UserIntegration", BdmType.TENANT))
                .setNwIdFilterCriteria("ui1").build().findFirst().orElseThrow().getString("IntegrationStatus");
    }
}
