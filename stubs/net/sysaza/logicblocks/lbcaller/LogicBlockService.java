package net.sysaza.logicblocks.lbcaller;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LogicBlockService {
    public static LogicBlockService getService() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public LogicBlockOutput execute(NwContext nwCtx, LogicBlockInput input, LogicBlockServiceOptions options) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
