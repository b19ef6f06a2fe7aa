/*
 * Stand-in for the platform's CallIntegrationLogicBlock: runs an import or export logic block on a record through
 * LogicBlockService. The record itself is handed over (the block changes it in place) with the mode in field
 * nwIntegrationMode, which is taken off again afterwards.
 */
package net.sysaza.integrationservice;

import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockService;
import net.sysaza.logicblocks.lbcaller.LogicBlockServiceOptions;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class CallIntegrationLogicBlock {
    private CallIntegrationLogicBlock() {
    }

    public static LogicBlockOutput callLogicBlock(final NwContext nwCtx, final String lbName, final String lbTable,
            final Document record, final IntegrationMode mode) throws NwException {
        final boolean had = record.containsKey(IntegrationUtils.MODE_FIELD);
        final Object previous = record.put(IntegrationUtils.MODE_FIELD, mode.name());
        try {
            return LogicBlockService.getService().execute(nwCtx, new LogicBlockInputDefault.Builder()
                    .setInputRecordSchemaName(lbTable).setInputRecordData(record).build(),
                    new LogicBlockServiceOptions(lbName));
        } finally {
            if (had) {
                record.put(IntegrationUtils.MODE_FIELD, previous);
            } else {
                record.remove(IntegrationUtils.MODE_FIELD);
            }
        }
    }
}
