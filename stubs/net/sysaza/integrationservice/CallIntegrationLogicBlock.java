package net.sysaza.integrationservice;

import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class CallIntegrationLogicBlock {
    public static LogicBlockOutput callLogicBlock(NwContext nwCtx, String lbName, String lbTable, Document record, IntegrationMode mode) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
