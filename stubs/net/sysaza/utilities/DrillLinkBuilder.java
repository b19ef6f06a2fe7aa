package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class DrillLinkBuilder {
    public DrillLinkBuilder(String table, DrillLinkBuilder.DrillLinkFormType formType, String lifecycle, String zone) {
    }
    public DrillLinkBuilder setParam(String name, String value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String toLink(String clientUrl) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public enum DrillLinkFormType {
        detail;
    }
}
