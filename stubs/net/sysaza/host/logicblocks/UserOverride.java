/*
 * Stand-in for the platform's own logic block UserOverride, in create mode: stores the input user as a new, not yet
 * active record of znwUsers (CLOUDAUTH) in the context's transaction. Run through LogicBlockService by a record of
 * LogicBlocks { "LogicBlock": "UserOverride", "ClassName": "net.sysaza.host.logicblocks.UserOverride" }.
 */
package net.sysaza.host.logicblocks;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class UserOverride extends LogicBlockBase {
    /** The table of users. */
    static final String USERS = "znwUsers";

    @Override
    public LogicBlockOutput execute(final LogicBlockInput input) throws NwException {
        final NwContext ctx = getNwContext();
        final Document user = new Document(input.getInputRecordData()).append("Active", false);
        RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, BdmType.CLOUDAUTH), USERS, ctx.getTenant(), user);
        return new LogicBlockOutputDefault.Builder().setOutputRecordData(user).build();
    }
}
