package net.sysaza.dataaccess.logicblocks.executor;

import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public abstract class LogicBlockBase {
    public LogicBlockBase() {
    }
    public abstract LogicBlockOutput execute(LogicBlockInput logicBlockInput) throws NwException;
    protected NwContext getNwContext() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    protected List<Document> getUiHintsList() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
