package net.sysaza.dataaccess;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwInsert {
    public NwInsert(NwContext nwCtx, String table, Document record) throws NwException {
    }
    public void insert() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getInsertedId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
