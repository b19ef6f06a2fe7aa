/* Stand-in for the platform's InterfaceHints: a hint to the user interface, e.g. refresh the display of a table. */
package net.sysaza.utilities;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public final class InterfaceHints {
    private InterfaceHints() {
    }

    public static class Builder {
        private String schema;
        private final List<String> hintTypes = new ArrayList<>();

        public Builder() {
        }

        public InterfaceHints.Builder setSchema(final String schema) {
            this.schema = schema;
            return this;
        }

        public InterfaceHints.Builder addHintType(final String hintType) {
            hintTypes.add(hintType);
            return this;
        }

        /** The hint as a Document: {@code {Schema: ..., HintTypes: [...]}}. */
        public Document build() {
            return new Document("Schema", schema).append("HintTypes", new ArrayList<>(hintTypes));
        }
    }
}
