package net.sysaza.dataimport.processors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Data Item values from parsed file
 * The values have not yet been processed and may be malformed or of the incorrect format
 */
public class DataImportParsedRow {

    /**
     * Document to hold row fields with {key: field name, value: parsed value}
     */
    private Document fields = new Document();
    /** Number of fields in the row */
    private int size = 0;

    /**
     * Size is recomputed from the document, so putting an existing key replaces its value without
     * changing the count.
     */
    public void put(String index, String value) {
        fields.put(index, value);
        size = fields.size();
    }

    public DataImportParsedRow append(String index, String value) {
        put(index, value);
        return this;
    }

    /**
     * The document is returned directly; fields added or removed through it do not update the
     * stored size.
     */
    public Document getFields() {
        return fields;
    }

    /**
     * Get the parsed value at given key
     *
     * @param key field name key
     * @return value at key
     */
    public String get(String key) {
        return fields.getString(key);
    }

    /**
     * Gets keys of row
     *
     * @return keys
     */
    public Set<String> getKeys() {
        return fields.keySet();
    }

    /**
     * Gets values scanned from line
     *
     * @return values
     */
    public List<String> getValues() {
        // Values come out in the document's key order, which is the order the keys were first put.
        ArrayList<String> values = new ArrayList<>();
        for (String key : fields.keySet()) {
            values.add(fields.getString(key));
        }
        return values;
    }

    /**
     * Are all values in row empty strings
     *
     * @return true if all values are empty or row has no values
     */
    public boolean isEmpty() {
        for (String key : getKeys()) {
            // Null and "" both count as empty; a value of only spaces counts as content.
            if (!StringUtils.isEmpty(get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remove field from row
     *
     * @param index name of field to remove
     */
    public void remove(String index) {
        fields.remove(index);
        size = fields.size();
    }

    /**
     * Check if field is in row
     *
     * @param index name of field
     * @return {@code true} if field is in row
     */
    public boolean contains(String index) {
        return fields.containsKey(index);
    }

    /**
     * Size of row
     *
     * @return number of fields
     */
    public int size() {
        return size;
    }

}
