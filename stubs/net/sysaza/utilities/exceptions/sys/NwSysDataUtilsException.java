package net.sysaza.utilities.exceptions.sys;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwSysDataUtilsException extends NwSysException {
    public NwSysDataUtilsException(ErrorCodeBase errorCode, String... args) {
        super(errorCode, args);
    }
}
