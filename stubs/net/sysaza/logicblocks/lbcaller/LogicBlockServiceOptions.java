package net.sysaza.logicblocks.lbcaller;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LogicBlockServiceOptions {
    public LogicBlockServiceOptions(String logicBlockName) {
    }
    public static class Builder {
        public Builder() {
        }
        public LogicBlockServiceOptions.Builder setLogicBlockName(String logicBlockName) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockServiceOptions.Builder setLbMode(String lbMode) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockServiceOptions build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
