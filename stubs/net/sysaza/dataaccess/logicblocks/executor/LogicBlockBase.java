/*
 * Stand-in for the platform's LogicBlockBase: the base of logic blocks written in Java. run makes one of the class,
 * gives it the context it runs in and a fresh list of UI hints, and calls execute; what the block throws
 * surfaces as NwException.
 */
package net.sysaza.dataaccess.logicblocks.executor;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public abstract class LogicBlockBase {
    private NwContext nwCtx;
    private final List<Document> uiHints = new ArrayList<>();

    public LogicBlockBase() {
    }

    public abstract LogicBlockOutput execute(LogicBlockInput logicBlockInput) throws NwException;

    protected NwContext getNwContext() {
        return nwCtx;
    }

    protected List<Document> getUiHintsList() {
        return uiHints;
    }

    /** Runs a logic block class on an input in a context. */
    public static LogicBlockOutput run(final NwContext nwCtx, final Class<? extends LogicBlockBase> lbClass,
            final LogicBlockInput input) throws NwException {
        final LogicBlockBase lb;
        try {
            lb = lbClass.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException ex) {
            throw new NwException(ex, LogicBlockService.ErrorCode.LB_NOT_A_CLASS, lbClass.getName(), ex.toString());
        }
        lb.nwCtx = nwCtx;
        try {
            return lb.execute(input);
        } catch (final RuntimeException ex) {
            throw new NwException(ex, LogicBlockService.ErrorCode.LB_FAILED, lbClass.getSimpleName(),
                    ex.getMessage() == null ? ex.toString() : ex.getMessage());
        }
    }
}
