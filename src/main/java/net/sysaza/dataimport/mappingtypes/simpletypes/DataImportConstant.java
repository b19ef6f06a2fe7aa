/*
 * Holds a data item name and an already-processed value, and writes that pair into an output row
 * each time process is called.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import net.sysaza.dataimport.processors.DataImportRow;

public class DataImportConstant {

    private String dataItemName;  // The Data item to assign to
    private Object constant;      // Processed value

    public DataImportConstant() { super(); }

    public DataImportConstant(String dataItemName, Object constant) {
        super();
        this.dataItemName = dataItemName;
        this.constant = constant;
    }

    public void process(DataImportRow rowOut) {
        // The value written is whatever was set at construction or by setConstant; nothing is cast
        // or checked here.
        rowOut.addField(dataItemName, constant);
    }

    public void setDataItemName(String dataItem) {
        this.dataItemName = dataItem;
    }

    public void setConstant(Object constant) {
        this.constant = constant;
    }
    
    public String getDataItemName() {
        return dataItemName;
    }

    public Object getConstant() {
        return constant;
    }

}
