package net.sysaza.dataaccess.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class WorkflowLogicBlockUtilities {
    public static void reset() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
