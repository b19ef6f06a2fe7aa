/*
 * Base for one mapped column or constant. get picks the subclass from the mapping's special type,
 * and subclasses supply castValue. Setup sets the data item, then either a constant, cast once, or
 * a row index. Per row, process writes the constant, or reads the indexed cell, optionally maps it
 * through the cross reference, applies the null profile, casts it and adds it under the data item
 * name.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportNullProfile;
import net.sysaza.utilities.exceptions.NwException;

public abstract class DataImportSimpleField {

    private DataImportMappingsObject mapping;

    private DataDictBuilder dataItem;  // The Data item associated with the mapping
    private DataImportConstant constant;      // Used if mapped to a constant
    private String index;             // The location mapped to, used if not constant

    protected DataImportSimpleField(DataImportMappingsObject mapping) {
        super();
        this.mapping = mapping;
    }

    /**
     * EMPTY, TEXT and any type not listed fall through to text, which passes the string on
     * unchanged.
     */
    static DataImportSimpleField get(DataImportMappingsObject mapping) throws NwException {
        switch (mapping.getSpecialType()) {
        case NUMBER:
            return new DataImportNumber(mapping);
        case BOOLEAN:
            return new DataImportBoolean(mapping);
        case DATE:
        case DATETIME:
        case TIME:
        case DURATION:
            return new DataImportDate(mapping);
        case MULTI_SELECT:
            return new DataImportMultiSelect(mapping);

        case EMPTY:
        case TEXT:
        default:
            return new DataImportText(mapping);
        }
    }

    abstract Object castValue(String value) throws NwException;

    /**
     * handler is the owning collection, used here only for cross-reference lookups.
     */
    public void process(DataImportParsedRow rowIn, DataImportRow rowOut, DataImportSimpleFields handler) throws NwException {

        // Add field to rowOut
        if (constant != null) {
            constant.process(rowOut);
        } else {

            // Extract the value from the correct location in the row and process it
            String value = rowIn.get(index);
            // The cross-reference runs before the null profile, so a mapped value can still be
            // turned into null.
            if (mapping.isCheckCrossRef()) {
                value = handler.processCrossRef(getDataItemName(), value);
            }

            value = DataImportNullProfile.process(mapping, dataItem, value);

            rowOut.addField(getDataItemName(), castValue(value));
        }
    }

    public void validate() throws NwException {
        // Default - Do nothing
    }

    protected DataImportMappingsObject getMapping() {
        return mapping;
    }

    protected void setIndex(String index) {
        this.index = index;
    }

    protected String getIndex() {
        return index;
    }

    protected void setDataItem(DataDictBuilder dataItem) {
        this.dataItem = dataItem;
    }

    public DataDictBuilder getDataItem() {
        return dataItem;
    }

    public String getDataItemType() {
        // Returns "" rather than null when no data item is set, so callers can call string methods
        // on the result.
        return dataItem == null ? "" : dataItem.getType();
    }

    protected String getDataItemName() {
        return dataItem == null ? "" : dataItem.getName();
    }

    protected void addConstant(String value) throws NwException {
        // Reads dataItem directly, so setDataItem must be called first. The cast happens once at
        // setup, so a bad constant fails early. Constants skip the null profile and the
        // cross-reference.
        constant = new DataImportConstant(dataItem.getName(), castValue(value));
    }

}
