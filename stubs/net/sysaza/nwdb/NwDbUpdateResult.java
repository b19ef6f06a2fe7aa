package net.sysaza.nwdb;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwDbUpdateResult {
    public long getNumberOfRecordsUpdated() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
