package net.sysaza.integrationservice;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class IntegrationUtils {
    public static IntegrationMode deriveIntegrationMode(Document inputDoc) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
