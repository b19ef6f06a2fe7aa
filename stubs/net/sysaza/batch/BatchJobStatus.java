package net.sysaza.batch;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum BatchJobStatus {
    PROCESSING, STOPPING, STOPPED, SUCCESS, FAILED;
}
