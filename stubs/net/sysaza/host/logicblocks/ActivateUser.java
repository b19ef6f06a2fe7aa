/*
 * Stand-in for the platform's own logic block ActivateUser: marks the stored znwUsers record (CLOUDAUTH) of the
 * input's nwId active, in the context's transaction; an unknown user is an error. Run through LogicBlockService by
 * a record of LogicBlocks { "LogicBlock": "ActivateUser", "ClassName": "net.sysaza.host.logicblocks.ActivateUser" }.
 */
package net.sysaza.host.logicblocks;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.logicblocks.lbcaller.LogicBlockService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class ActivateUser extends LogicBlockBase {
    @Override
    public LogicBlockOutput execute(final LogicBlockInput input) throws NwException {
        final NwContext ctx = getNwContext();
        final String schema = RecordStore.schema(ctx, BdmType.CLOUDAUTH);
        final Object nwId = input.getInputRecordData().get("nwId");
        final Document user = RecordStore.select(ctx.jdbc(), schema, UserOverride.USERS, ctx.getTenant()).stream()
                .filter(u -> u.get("nwId").equals(nwId)).findFirst()
                .orElseThrow(() -> new NwException(LogicBlockService.ErrorCode.LB_FAILED, "ActivateUser",
                        "no user with nwId " + nwId));
        user.put("Active", true);
        RecordStore.update(ctx.jdbc(), schema, UserOverride.USERS, user);
        return new LogicBlockOutputDefault.Builder().setOutputRecordData(user).build();
    }
}
