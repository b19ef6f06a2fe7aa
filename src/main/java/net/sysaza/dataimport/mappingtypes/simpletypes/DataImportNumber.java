/*
 * Converts a cell to a Double; empty gives null, and non-numeric text lets Double.parseDouble
 * throw NumberFormatException, which is not caught here.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import net.sysaza.dataimport.models.DataImportMappingsObject;

import org.apache.commons.lang3.StringUtils;

class DataImportNumber extends DataImportSimpleField {

    DataImportNumber(DataImportMappingsObject mapping) {
        super(mapping);
    }

    @Override
    Double castValue(String value) {
        if (StringUtils.isEmpty(value))
            return null;
        return Double.parseDouble(value);
    }

}
