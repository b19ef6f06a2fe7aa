/*
 * Stand-in for the platform's LogicBlockService: runs a logic block by name. The logic block is a record of table
 * LogicBlocks (TENANTCORE) of the context's tenant: { "LogicBlock": name, "ClassName": a class extending
 * LogicBlockBase, "TableSchema": its table, "Lifecycle": optional }; the platform's own UserOverride and ActivateUser
 * need no record. Errors, and an output with errors, surface as NwException.
 */
package net.sysaza.logicblocks.lbcaller;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.host.logicblocks.ActivateUser;
import net.sysaza.host.logicblocks.UserOverride;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;

import org.bson.Document;

public class LogicBlockService {
    /** The table of logic blocks. */
    private static final String LOGIC_BLOCKS = "LogicBlocks";
    private static final LogicBlockService SERVICE = new LogicBlockService();
    /** The platform's own logic blocks: in every workspace, found by name where no record of LogicBlocks names them. */
    private static final Map<String, Document> PLATFORM_BLOCKS = Stream.of(UserOverride.class, ActivateUser.class)
            .collect(Collectors.toMap(Class::getSimpleName, c -> new Document("ClassName", c.getName())));

    public static LogicBlockService getService() {
        return SERVICE;
    }

    public LogicBlockOutput execute(final NwContext nwCtx, final LogicBlockInput input,
            final LogicBlockServiceOptions options) throws NwException {
        final String name = options.getLogicBlockName();
        final Document lb = RecordStore.select(nwCtx.jdbc(), RecordStore.schema(nwCtx, BdmType.TENANTCORE),
                LOGIC_BLOCKS, nwCtx.getTenant()).stream()
                .filter(r -> name != null && name.equals(r.get("LogicBlock")))
                .filter(r -> r.get("Lifecycle") == null || r.get("Lifecycle").equals(nwCtx.getLifecycle()))
                .findFirst()
                .or(() -> Optional.ofNullable(PLATFORM_BLOCKS.get(name)))
                .orElseThrow(() -> new NwException(ErrorCode.LB_NOT_FOUND, String.valueOf(name)));
        final String className = lb.getString("ClassName");
        final Class<? extends LogicBlockBase> lbClass;
        try {
            lbClass = Class.forName(String.valueOf(className)).asSubclass(LogicBlockBase.class);
        } catch (final ClassNotFoundException | ClassCastException ex) {
            throw new NwException(ex, ErrorCode.LB_NOT_A_CLASS, String.valueOf(className), ex.toString());
        }
        final LogicBlockOutput output = LogicBlockBase.run(nwCtx, lbClass, input);
        if (!output.isSuccess()) {
            throw new NwException(ErrorCode.LB_HAS_ERRORS, name, output.getErrorMessages().toString());
        }
        return output;
    }

    /** The errors of running logic blocks. */
    public enum ErrorCode implements StandInErrorCode {
        LB_NOT_FOUND("No logic block named {0} in table " + LOGIC_BLOCKS),
        LB_NOT_A_CLASS("Logic block class {0} cannot be run: {1}"),
        LB_FAILED("Logic block {0} failed: {1}"),
        LB_HAS_ERRORS("Logic block {0} returned errors: {1}");

        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        @Override
        public String message() {
            return message;
        }
    }
}
