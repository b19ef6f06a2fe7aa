package net.sysaza.logicblocks.lbcaller;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LogicBlockInputDefault implements LogicBlockInput {
    public Document getInputRecordData() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder() {
        }
        public LogicBlockInputDefault.Builder setInputRecordSchemaName(String schemaName) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockInputDefault.Builder setInputRecordData(Document recordData) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockInput build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
