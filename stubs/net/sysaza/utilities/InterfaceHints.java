package net.sysaza.utilities;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class InterfaceHints {
    public static class Builder {
        public Builder() {
        }
        public InterfaceHints.Builder setSchema(String schema) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public InterfaceHints.Builder addHintType(String hintType) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public Document build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
