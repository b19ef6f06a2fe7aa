/*
 * Runs one import logic block against a record and captures its outcome as success, skip and error
 * messages that callers can only read. The static runLogicBlock is the only way to fill in a
 * result, since every setter is private and returns this for chaining.
 */
package net.sysaza.dataimport.processors;

import java.util.List;

import net.sysaza.dataimport.models.DataImportLogicBlockObject;
import net.sysaza.integrationservice.CallIntegrationLogicBlock;
import net.sysaza.integrationservice.IntegrationMode;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.FormattedErrorMessage;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.bson.Document;

public class LogicBlockResult {

    private boolean success = false;
    private boolean skip = false;
    private List<FormattedErrorMessage> errors;
    
    public static LogicBlockResult runLogicBlock(NwContext nwCtx, DataImportLogicBlockObject logicBlock,
            Document record) throws NwException {
        LogicBlockOutput output = CallIntegrationLogicBlock.callLogicBlock(nwCtx, logicBlock.getName(), logicBlock.getTable(), record, IntegrationMode.IMPORT);
        // The skip flag is computed after the block has already run. It is true only when the
        // block is conditional and checksCondition accepts this record.
        return new LogicBlockResult()
                .setSuccess(output.isSuccess())
                .setSkip(logicBlock.isConditional() && logicBlock.checksCondition(record))
                .setErrors(output.getErrorMessages());
    }

    private LogicBlockResult setSkip(boolean skip) {
        this.skip = skip;
        return this;
    }
    
    private LogicBlockResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    private LogicBlockResult setErrors(List<FormattedErrorMessage> errors) {
        this.errors = errors;
        return this;
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public boolean isSkip() {
        return skip;
    }
    
    /**
     * A null error list and an empty one both give false here.
     */
    public boolean hasErrors() {
        return CollectionUtils.isNotEmpty(errors);
    }
    
    public List<FormattedErrorMessage> getErrors() {
        return errors;
    }
}
