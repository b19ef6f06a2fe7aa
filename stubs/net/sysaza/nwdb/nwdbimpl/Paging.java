package net.sysaza.nwdb.nwdbimpl;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class Paging {
    public static final Paging LIMIT_ONE_OFFSET_ZERO = null;
}
