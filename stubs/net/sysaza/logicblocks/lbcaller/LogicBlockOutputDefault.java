/*
 * Stand-in for the platform's LogicBlockOutputDefault: the output record and UI hints a logic block builds. Java
 * logic blocks report failure by throwing, so the output has no error messages and is a success.
 */
package net.sysaza.logicblocks.lbcaller;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.utilities.exceptions.FormattedErrorMessage;

import org.bson.Document;

public class LogicBlockOutputDefault implements LogicBlockOutput {
    private final Document outputRecordData;
    private final List<Document> uiHints;
    private final List<FormattedErrorMessage> errorMessages = new ArrayList<>();

    LogicBlockOutputDefault(final Document outputRecordData, final List<Document> uiHints) {
        this.outputRecordData = outputRecordData;
        this.uiHints = uiHints == null ? new ArrayList<>() : uiHints;
    }

    @Override
    public boolean isSuccess() {
        return errorMessages.isEmpty();
    }

    @Override
    public List<FormattedErrorMessage> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public Document getOutputRecordData() {
        return outputRecordData;
    }

    public static class Builder {
        private Document outputRecordData;
        private List<Document> uiHints;

        public Builder() {
        }

        public LogicBlockOutputDefault.Builder setOutputRecordData(final Document outputRecordData) {
            this.outputRecordData = outputRecordData;
            return this;
        }

        public LogicBlockOutputDefault.Builder setUIHints(final List<Document> uiHints) {
            this.uiHints = uiHints;
            return this;
        }

        public LogicBlockOutput build() {
            return new LogicBlockOutputDefault(outputRecordData, uiHints);
        }
    }
}
