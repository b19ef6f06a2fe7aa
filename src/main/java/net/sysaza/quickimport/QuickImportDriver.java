package net.sysaza.quickimport;

import net.sysaza.quickimport.streamers.utils.TempFile;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class QuickImportDriver {
    public void execute(String table, TempFile file) throws Exception {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
