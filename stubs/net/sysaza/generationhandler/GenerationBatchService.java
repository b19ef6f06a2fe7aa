package net.sysaza.generationhandler;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class GenerationBatchService {
    public static GenerationBatchService getService() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void queueApplicationGenerationAllBatchJob(NwContext nwCtx, String unknown1, String unknown2, boolean flag, String unknown3, Set<String> applicationIds) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void queueLogicBlockGenerationAllBatchJob(NwContext nwCtx, String unknown1, String unknown2, String unknown3, Set<String> logicBlockIds) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
