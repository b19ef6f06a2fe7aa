package net.sysaza.dataaccess.nate;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class InsertOperation {
    public NateRecord execute() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
