package net.sysaza.utilities.data;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public @interface NwDataEnumValueOf {
}
