/* Stand-in for the platform's LogicBlockServiceOptions: which logic block LogicBlockService runs, and its mode. */
package net.sysaza.logicblocks.lbcaller;

public class LogicBlockServiceOptions {
    private final String logicBlockName;
    private final String lbMode;

    public LogicBlockServiceOptions(final String logicBlockName) {
        this(logicBlockName, null);
    }

    LogicBlockServiceOptions(final String logicBlockName, final String lbMode) {
        this.logicBlockName = logicBlockName;
        this.lbMode = lbMode;
    }

    String getLogicBlockName() {
        return logicBlockName;
    }

    @Override
    public String toString() {
        return logicBlockName + (lbMode == null ? "" : " (" + lbMode + ")");
    }

    public static class Builder {
        private String logicBlockName;
        private String lbMode;

        public Builder() {
        }

        public LogicBlockServiceOptions.Builder setLogicBlockName(final String logicBlockName) {
            this.logicBlockName = logicBlockName;
            return this;
        }

        public LogicBlockServiceOptions.Builder setLbMode(final String lbMode) {
            this.lbMode = lbMode;
            return this;
        }

        public LogicBlockServiceOptions build() {
            return new LogicBlockServiceOptions(logicBlockName, lbMode);
        }
    }
}
