package net.sysaza.batch;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public enum BatchJobType {
    V2_DATA_EXPORT, V2_DATA_IMPORT, V2_TENANT_MIGRATION;
}
