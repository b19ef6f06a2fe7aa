/*
 * Parses date, datetime, time and duration cells, using the mapping's special subtype as the
 * format key. The constructor requires a subtype. castValue resolves it to a TimeFormat and takes
 * the pattern either from the mapping options (CUSTOM) or from the built-in format after preparing
 * the value. It then dispatches on the special type to DataImportDateUtils, and any parse failure
 * is rethrown with the value, type and format.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import java.time.format.DateTimeFormatter;

import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.specialmappingsubtypes.TimeFormat;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.utils.DataImportDateUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public class DataImportDate extends DataImportSimpleField {

    public DataImportDate(DataImportMappingsObject mapping) throws NwException {
        super(mapping);

        // Checked at construction, so a mapping without a subtype fails during setup rather than
        // on each row.
        if (mapping.getSpecialSubTypeRaw() == null)
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.INVALID_CONFIG_MUST_HAVE_SUBTYPE,
                    mapping.getDataItemName(), mapping.getSpecialType().getValue());
    }

    @Override
    Object castValue(String value) throws NwException {

        if (StringUtils.isEmpty(value))
            return null;

        // The subtype is resolved on every call; an unrecognised one yields INVALID and fails with
        // TIME_MAPPING_HAS_NO_FORMAT.
        TimeFormat formatIn = TimeFormat.get(getMapping().getSpecialSubTypeRaw());
        if (formatIn == TimeFormat.INVALID)
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.TIME_MAPPING_HAS_NO_FORMAT,
                    getMapping().getDataItemName());

        String format = null;
        if (formatIn == TimeFormat.CUSTOM) {
            // A custom pattern comes verbatim from the mapping options, and the value is not
            // prepared.
            format = getMapping().getOptions().getValue();

        } else {

            // Built-in formats need the value prepared for in-house formatting
            format = formatIn.getFormat();
            value = DataImportDateUtils.prepForInHouseFormatting(value);
        }

        // Reached when a CUSTOM mapping has no option value or a built-in format has no pattern.
        if (format == null)
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.TIME_MAPPING_HAS_NO_FORMAT,
                    getMapping().getDataItemName());

        DataImportSpecialMappingType type = getMapping().getSpecialType();
        // DateTimeFormatter.ofPattern is inside the try, so an invalid pattern is reported as
        // TIME_INVALID_FORMAT_OR_VALUE, like a bad value.
        try {
            switch (type) {

            case DATETIME:
                return DataImportDateUtils.parseDateTime(value, DateTimeFormatter.ofPattern(format), null);
            case DATE:
                return DataImportDateUtils.parseDate(value, DateTimeFormatter.ofPattern(format));
            case TIME:
                return DataImportDateUtils.parseTime(value, DateTimeFormatter.ofPattern(format));
            case DURATION:
                // Durations take the raw format string, not a DateTimeFormatter.
                return DataImportDateUtils.parseDuration(value, format);
            // DataImportSimpleField.get creates this class only for the four types above.
            default:
                return null;
            }

        } catch (Exception ex) {
            throw new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.TIME_INVALID_FORMAT_OR_VALUE,
                    value, type.getValue(), format);
        }
    }

}
