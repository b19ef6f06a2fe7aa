/*
 * Splits a cell into a list using the delimiter named by the mapping's subtype, converting
 * elements according to the data item's type. validate runs at setup: a multi-select mapping must
 * target a truefalse, number or text data item and must have a subtype, and both errors are marked
 * fatal.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import java.util.ArrayList;

import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.specialmappingsubtypes.MultiSelect;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public class DataImportMultiSelect extends DataImportSimpleField {

    DataImportMultiSelect(DataImportMappingsObject mapping) {
        super(mapping);
    }

    @Override
    public void validate() throws NwException {

        if (getMapping().getSpecialType() == DataImportSpecialMappingType.MULTI_SELECT) {

            // getDataItemType returns "" when no data item is set, which fails this check.
            String type = getDataItemType();
            if (!StringUtils.equalsAny(type.toLowerCase(), "truefalse", "number", "text"))
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.INVALID_MULTI_SELECT_TYPE.setFatal(),
                        getDataItemType(), getDataItemName());

            if (StringUtils.isEmpty(getMapping().getSpecialSubTypeRaw()))
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.INVALID_CONFIG_MUST_HAVE_SUBTYPE.setFatal(),
                        getDataItemName(), DataImportSpecialMappingType.MULTI_SELECT.getValue());
        }
    }

    @Override
    public Object castValue(String value) throws NwException {

        // Empty input yields an empty list, not null.
        if (StringUtils.isEmpty(value))
            return new ArrayList<>();

        String delimiterType = getMapping().getSpecialSubTypeRaw();
        MultiSelect multiSelect = MultiSelect.get(delimiterType);
        // The delimiter is resolved per row; an unknown name raises INVALID_MULTI_SELECT_DELIMITER
        // with the name and the data item.
        if (multiSelect == MultiSelect.INVALID)
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.INVALID_MULTI_SELECT_DELIMITER,
                    delimiterType, getDataItemName());

        return multiSelect.parse(value, getDataItemType());
    }

}
