/*
 * Passes the cell string through unchanged, so empty or null values stay as they are.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import net.sysaza.dataimport.models.DataImportMappingsObject;

class DataImportText extends DataImportSimpleField {

    DataImportText(DataImportMappingsObject mapping) {
        super(mapping);
    }

    @Override
    Object castValue(String value) {
        return value;
    }

}
