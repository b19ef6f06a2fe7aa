package net.sysaza.utilities.data;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public @interface NwDataField {
    String key() default "";
    NwDataFieldType type() default NwDataFieldType.TEXT;
    boolean required() default false;
    NwDataField.MismatchMode mismatch() default MismatchMode.ATTEMPT_CONVERSION;
    public enum MismatchMode {
        ATTEMPT_CONVERSION;
    }
}
