package net.sysaza.dataimport.processors;

import org.bson.Document;

/**
 * Data Item values gathered from file
 * The values have been processed to the correct format
 */
public class DataImportRow {

    /**
     * Document to hold row fields with {key: Data Item name, value: processed value}
     */
    private Document row = new Document();

    /**
     * A name that is already present has its value replaced and keeps its original position.
     */
    public void addField(String dataItemName, Object value) {
        row.put(dataItemName, value);
    }

    public Document getRow() {
        return row;
    }
}
