package net.sysaza.dataaccess.logicblocks;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LogicBlockDataUtils {
    public static Integer getSafeInteger(Object value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
