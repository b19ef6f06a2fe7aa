package net.sysaza.datasource.metadata;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DataSourceMain {
    public Document toDoc() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
