/*
 * Casts a cell to Boolean, ignoring case: "1", "t" and "true" give true; empty, "0", "f" and
 * "false" give false; anything else raises TRUE_FALSE_HAS_INVALID_VALUE.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

class DataImportBoolean extends DataImportSimpleField {

    DataImportBoolean(DataImportMappingsObject mapping) {
        super(mapping);
    }

    @Override
    Boolean castValue(String value) throws NwException {

        // Null or empty input maps to false rather than null, unlike number and date fields.
        if (StringUtils.isEmpty(value))
            return false;

        String trueFalse = value.toLowerCase();
        if (trueFalse.equals("1") || trueFalse.equals("t") || trueFalse.equals("true"))
            return true;

        if (StringUtils.isEmpty(value) || trueFalse.equals("0") || trueFalse.equals("f") || trueFalse.equals("false"))
            return false;

        throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.TRUE_FALSE_HAS_INVALID_VALUE, trueFalse);
    }

}
