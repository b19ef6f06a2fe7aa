package net.sysaza.metadata.tables;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwGenericObject {
    public NwGenericObject() {
    }
    public String getNwId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getTenantStripe() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
