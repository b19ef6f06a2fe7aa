/*
 * Runs the PROCESS_USER_INTEGRATIONS system library method over the UserIntegration rows of one
 * import run. It checks the znwUsers records the method creates and the IntegrationStatus it
 * leaves on each row. Rows of the given run in status NEW become users through the UserOverride
 * logic block, are activated through ActivateUser when the row asks, and move to PROC; a clash or
 * a failing block marks the row ERR. A LogicBlocks record that names a class replaces the
 * platform's block of that name, and that is how failing and defaulting blocks are injected. A
 * second context opened on the same workspace shows what was committed.
 */
package net.sysaza.userintegrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataaccess.utilities.exceptions.NwSysUserIntegrationException.ErrorCode;
import net.sysaza.host.logicblocks.UserOverride;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** PROCESS_USER_INTEGRATIONS through the registered method, with the platform's UserOverride and ActivateUser. */
class UserIntegrationsTest {
    /**
     * Found once for the class among the registered methods by its types; orElseThrow fails the
     * class if none handles PROCESS_USER_INTEGRATIONS.
     */
    private static final SystemLibraryMethod METHOD = ServiceLoader.load(SystemLibraryMethod.class).stream()
            .map(ServiceLoader.Provider::get)
            .filter(m -> m.getTypes().contains(MethodType.PROCESS_USER_INTEGRATIONS)).findFirst().orElseThrow();

    /** A run's NEW rows become users with roles and zones (activated when asked) and PROC; other rows stay. */
    @Test
    void createsTheRunsUsers() throws Exception {
        final Workspace ws = Workspace.inMemory();
        // No failing block is named, so the platform's UserOverride and ActivateUser run.
        final NwContext ctx = workspace(ws, null);
        // Only u1 and u2 are NEW rows of run 5; u3 belongs to run 6 and u4 is already PROC, so
        // neither may create a user.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "UserIntegration",
                row("u1", 5, "NEW", "jdoe").append("ActivateUser", true).append("Zone1", "Z1").append("Zone2", "Z2")
                        .append("Role1", "Admin"),
                row("u2", 5, "NEW", "ann").append("Role1", "Clerk").append("Role3", "Viewer"),
                row("u3", 6, "NEW", "other"), row("u4", 5, "PROC", "done"));
        final Document input = new Document("ImportRunNumber", 5).append("IntegrationStatus", "NEW");

        // The method hands back the very input document it was given.
        assertSame(input, METHOD.execute(MethodType.PROCESS_USER_INTEGRATIONS, ctx, input));
        ctx.commit(); // as the start does after a method

        final NwContext fresh = NwContext.open(ws);
        final Map<String, Document> users = rows(fresh, BdmType.CLOUDAUTH, "znwUsers");
        // Only ann and jdoe are created; other and done are skipped.
        assertEquals(List.of("ann", "jdoe"), users.keySet().stream().sorted().toList());
        final Document jdoe = users.get("jdoe");
        // Numbered Role and Zone fields become lists of one-field documents in field order. Role3
        // is still taken when there is no Role2, so ann gets Clerk and then Viewer.
        assertEquals(List.of(new Document("Role", "Admin")), jdoe.get("AssignedRoles"));
        assertEquals(List.of(new Document("Zone", "Z1"), new Document("Zone", "Z2")), jdoe.get("AllowedZones"));
        // The row's EmailAddress is copied onto the user.
        assertEquals("jdoe@example.com", jdoe.get("EmailAddress"));
        // Only jdoe's row set ActivateUser, so ann stays inactive.
        assertEquals(List.of(true, false), List.of(jdoe.get("Active"), users.get("ann").get("Active")));
        assertEquals(List.of(new Document("Role", "Clerk"), new Document("Role", "Viewer")),
                users.get("ann").get("AssignedRoles"));
        // Processed rows move to PROC, the run 6 row stays NEW, and the row that was already PROC
        // is unchanged.
        assertEquals(Map.of("jdoe", "PROC", "ann", "PROC", "other", "NEW", "done", "PROC"), statuses(fresh));
    }

    /** Refused calls change nothing; an existing user, or a failing logic block, stops the run with its row in ERR. */
    @Test
    void errorPaths() throws Exception {
        final NwContext ctx = workspace(Workspace.inMemory(), null);
        // The stored name is lower case, while the run 7 row asks for JDoe.
        NwDbTestRecords.insert(ctx, BdmType.CLOUDAUTH, "znwUsers", new Document("UserName", "jdoe"));
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "UserIntegration", row("u1", 5, "PROC", "ann"),
                row("u2", 7, "NEW", "JDoe"), row("u3", 7, "NEW", "zed"));
        // Without ImportRunNumber the call is refused with RUN_NUMBER_MISSING before any row
        // changes.
        assertEquals(ErrorCode.RUN_NUMBER_MISSING, error(ctx, new Document("IntegrationStatus", "NEW")));
        // A missing IntegrationStatus and PROC are both refused; the method accepts only NEW.
        assertEquals(ErrorCode.INCORRECT_INTEGRATION_STATUS, error(ctx, new Document("ImportRunNumber", 5)));
        assertEquals(ErrorCode.INCORRECT_INTEGRATION_STATUS,
                error(ctx, new Document("ImportRunNumber", 5).append("IntegrationStatus", "PROC")));
        // The run number given as the text "7" still selects the run 7 rows, and JDoe clashes with
        // jdoe regardless of case.
        assertEquals(ErrorCode.USER_NAME_EXISTS,
                error(ctx, new Document("ImportRunNumber", "7").append("IntegrationStatus", "NEW")));
        // JDoe is ERR as seen from a new context. zed is still NEW and no user was added, so
        // nothing else of run 7 was processed.
        assertEquals(Map.of("ann", "PROC", "JDoe", "ERR", "zed", "NEW"), statuses(NwContext.open(ctx.getWorkspace())));
        assertEquals(1, rows(ctx, BdmType.CLOUDAUTH, "znwUsers").size());

        // Each pass gets a fresh workspace, so the block overridden in one pass is not overridden
        // in the other.
        for (final String failing : List.of("UserOverride", "ActivateUser")) {
            final NwContext failCtx = workspace(Workspace.inMemory(), failing);
            NwDbTestRecords.insert(failCtx, BdmType.TENANT, "UserIntegration",
                    row("u1", 5, "NEW", "kim").append("ActivateUser", true));
            final NwException ex = assertThrows(NwException.class, () -> METHOD.execute(
                    MethodType.PROCESS_USER_INTEGRATIONS, failCtx, new Document("ImportRunNumber", 5)
                            .append("IntegrationStatus", "NEW")));
            // The method's error code names the step that failed, and its cause keeps the logic
            // block's LB_FAILED.
            assertEquals(failing.equals("UserOverride") ? ErrorCode.USER_OVERRIDE : ErrorCode.USER_ACTIVATE,
                    ex.getErrorCode());
            assertEquals(LogicBlockService.ErrorCode.LB_FAILED, ((NwException) ex.getCause()).getErrorCode());
            // kim's row ends ERR in both passes.
            assertEquals(Map.of("kim", "ERR"), statuses(NwContext.open(failCtx.getWorkspace())));
        }
    }

    /** A row with zones but no roles (or the reverse) keeps the roles (or zones) that the new user already has. */
    @Test
    void keepsTheListThatTheRowLeavesEmpty() throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // WithDefaults is registered under the name UserOverride, so it runs in place of the
        // platform's block.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "LogicBlocks", new Document("LogicBlock", "UserOverride")
                .append("ClassName", WithDefaults.class.getName()));
        // zo gives a zone but no role, and ro gives a role but no zone.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "UserIntegration", row("u1", 5, "NEW", "zo").append("Zone1", "Z2"),
                row("u2", 5, "NEW", "ro").append("Role1", "Clerk"));
        METHOD.execute(MethodType.PROCESS_USER_INTEGRATIONS, ctx, new Document("ImportRunNumber", 5)
                .append("IntegrationStatus", "NEW"));
        final Map<String, Document> users = rows(ctx, BdmType.CLOUDAUTH, "znwUsers");
        // zo keeps the default Basic role and ro keeps the default Z1 zone. These are read through
        // the same context, without a commit.
        assertEquals(List.of(new Document("Role", "Basic")), users.get("zo").get("AssignedRoles"));
        assertEquals(List.of(new Document("Zone", "Z1")), users.get("ro").get("AllowedZones"));
    }

    /** The platform's UserOverride as one that gives each new user a default role and zone. */
    public static class WithDefaults extends UserOverride {
        @Override
        public LogicBlockOutput execute(final LogicBlockInput input) throws NwException {
            // The default role and zone are put on the record before the platform's UserOverride
            // runs, so it receives Basic and Z1 already set.
            input.getInputRecordData().append("AssignedRoles", List.of(new Document("Role", "Basic")))
                    .append("AllowedZones", List.of(new Document("Zone", "Z1")));
            return super.execute(input);
        }
    }

    /** A logic block that fails as the platform's would when it refuses a user. */
    public static class Failing extends LogicBlockBase {
        @Override
        public LogicBlockOutput execute(final LogicBlockInput input) throws NwException {
            // Always throws LB_FAILED, which errorPaths expects as the cause of the method's
            // error.
            throw new NwException(LogicBlockService.ErrorCode.LB_FAILED, "test", "refused");
        }
    }

    /**
     * A workspace whose logic blocks UserOverride and ActivateUser are the platform's (no LogicBlocks record), but for
     * one that a LogicBlocks record points at a failing class.
     */
    private static NwContext workspace(final Workspace ws, final String failing) throws NwException {
        final NwContext ctx = NwContext.open(ws);
        // With null no LogicBlocks record is written, so the platform's blocks handle both names.
        if (failing != null) {
            NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "LogicBlocks", new Document("LogicBlock", failing)
                    .append("ClassName", Failing.class.getName()));
        }
        return ctx;
    }

    /**
     * Every row shares LastName Test and DefaultZone Z1, and the email address is built from the
     * user name.
     */
    private static Document row(final String nwId, final int run, final String status, final String userName) {
        return new Document("nwId", nwId).append("ImportRunNumber", run).append("IntegrationStatus", status)
                .append("UserName", userName).append("EmailAddress", userName + "@example.com")
                .append("FirstName", userName).append("LastName", "Test").append("DefaultZone", "Z1");
    }

    private static ErrorCode error(final NwContext ctx, final Document input) {
        // The cast holds because every input passed in leads to a user integration error code; any
        // other code would fail the test with a ClassCastException.
        return (ErrorCode) assertThrows(NwException.class,
                () -> METHOD.execute(MethodType.PROCESS_USER_INTEGRATIONS, ctx, input)).getErrorCode();
    }

    private static Map<String, Document> rows(final NwContext ctx, final BdmType type, final String table)
            throws NwException {
        // Reads only the context's tenant and keys the rows by UserName; toMap throws on a
        // duplicate name, so a user created twice fails the test.
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, type), table, ctx.getTenant()).stream()
                .collect(Collectors.toMap(r -> r.getString("UserName"), r -> r));
    }

    private static Map<String, String> statuses(final NwContext ctx) throws NwException {
        // Maps each UserIntegration row's UserName to its IntegrationStatus.
        return rows(ctx, BdmType.TENANT, "UserIntegration").entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getString("IntegrationStatus")));
    }
}
