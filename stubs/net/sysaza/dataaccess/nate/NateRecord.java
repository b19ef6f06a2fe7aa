/* Stand-in for the platform's NateRecord: one record of a table, its data Document (nwId inside). */
package net.sysaza.dataaccess.nate;

import org.bson.Document;

public class NateRecord {
    private final String table;
    private Document dataDocument;

    NateRecord(final String table, final Document dataDocument) {
        this.table = table;
        this.dataDocument = dataDocument;
    }

    String getTable() {
        return table;
    }

    public Document getDataDocument() {
        return dataDocument;
    }

    public void setDataDocument(final Document dataDocument) {
        this.dataDocument = dataDocument;
    }

    public String getNwId() {
        final Object id = dataDocument == null ? null : dataDocument.get("nwId");
        return id == null ? null : id.toString();
    }

    public static class Builder {
        private String table;
        private Document dataDocument;

        public Builder() {
        }

        public NateRecord.Builder table(final String table) {
            this.table = table;
            return this;
        }

        public NateRecord.Builder dataDocument(final Document dataDocument) {
            this.dataDocument = dataDocument;
            return this;
        }

        public NateRecord build() {
            return new NateRecord(table, dataDocument);
        }
    }
}
