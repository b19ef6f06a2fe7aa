package net.sysaza.logicblocks.lbcaller;

import net.sysaza.utilities.exceptions.FormattedErrorMessage;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class LogicBlockOutputDefault implements LogicBlockOutput {
    public boolean isSuccess() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<FormattedErrorMessage> getErrorMessages() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder() {
        }
        public LogicBlockOutputDefault.Builder setOutputRecordData(Document outputRecordData) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockOutputDefault.Builder setUIHints(List<Document> uiHints) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public LogicBlockOutput build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
