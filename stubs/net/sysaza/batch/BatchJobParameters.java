package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public interface BatchJobParameters {
    String getSummary(NwContext nwCtx);
}
