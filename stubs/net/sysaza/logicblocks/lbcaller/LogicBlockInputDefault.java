/* Stand-in for the platform's LogicBlockInputDefault: the input record of a logic block and its table's name. */
package net.sysaza.logicblocks.lbcaller;

import org.bson.Document;

public class LogicBlockInputDefault implements LogicBlockInput {
    private final String schemaName;
    private final Document recordData;

    LogicBlockInputDefault(final String schemaName, final Document recordData) {
        this.schemaName = schemaName;
        this.recordData = recordData;
    }

    @Override
    public Document getInputRecordData() {
        return recordData;
    }

    @Override
    public String toString() {
        return schemaName + ": " + (recordData == null ? null : recordData.toJson());
    }

    public static class Builder {
        private String schemaName;
        private Document recordData;

        public Builder() {
        }

        public LogicBlockInputDefault.Builder setInputRecordSchemaName(final String schemaName) {
            this.schemaName = schemaName;
            return this;
        }

        public LogicBlockInputDefault.Builder setInputRecordData(final Document recordData) {
            this.recordData = recordData;
            return this;
        }

        public LogicBlockInput build() {
            return new LogicBlockInputDefault(schemaName, recordData);
        }
    }
}
