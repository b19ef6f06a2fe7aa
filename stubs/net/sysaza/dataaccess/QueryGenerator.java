package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class QueryGenerator {
    public QueryGenerator(NwContext nwCtx, Document query) {
    }
}
