package net.sysaza.dataimport.utils;

import java.util.regex.Pattern;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public class DataImportMappingIndex {

    public static final Pattern NUMBERS_ONLY_REGEX = Pattern.compile("\\d+");
    public static final Pattern LETTERS_ONLY_REGEX = Pattern.compile("^[a-zA-Z]+$");

    private String index;
    private String specifier;

    public DataImportMappingIndex(String index) {
        this.index = index;
    }

    /**
     * Resolves the specifier to a source index per header type. TEXT_LINE leaves the index null,
     * and HEADER gets null when the header row lacks the name; validate handles both.
     */
    public DataImportMappingIndex(DataImportParsedRow headerRow, DataImportHeaderType headerType, String specifierIn) throws NwException {
        this.specifier = DataImportMappingUtils.cleanString(specifierIn);
        switch (headerType) {
            case COLUMN:
                int indexNum;

                // Example: "3" and "C" both give column 3, stored as index "2".
                if (NUMBERS_ONLY_REGEX.matcher(this.specifier).matches()) { // if the specifier is composed of only numbers
                    indexNum = Integer.parseInt(this.specifier);
                } else if (LETTERS_ONLY_REGEX.matcher(this.specifier).matches()) { // if the specifier is composed of only letters
                    indexNum = getColumnNumber(this.specifier);
                } else {
                    throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.COLUMN_MAPPING_MIXED_TYPES, this.specifier);
                }

                // 702 is "ZZ" (26*26 + 26), so "AAA" (703) and the number 703 are both rejected.
                if (indexNum > 702) { // 702 is the max "column letter mapping" that we allow
                    throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.COLUMN_MAPPING_EXCEEDS_MAX_SIZE, this.specifier + " = " + indexNum);
                }
                indexNum--;// subtract one because csv is 0 indexed.
                this.index = Integer.toString(indexNum);
                break;
            case HEADER:
                this.index = headerRow.get(this.specifier);
                break;
            case DEPENDENT:
                this.index = this.specifier;
                break;
            case CONSTANT:
                this.index = DataImportHeaderType.CONSTANT.getValue();
                break;
            case TEXT_LINE:
                break;
            default:
                throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_HEADER_TYPE, headerType.getValue());
        }
    }

    public DataImportMappingIndex validate(DataImportContext diCtx) throws NwException {
        boolean ignoreUnmappedFields = diCtx.ignoreUnmappedHeaders();
        // An empty index throws unless unmapped headers are ignored. In that case only a run
        // message is added, and the index stays empty.
        if (StringUtils.isEmpty(this.index)) {
            if (!ignoreUnmappedFields) {
                throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.COULD_NOT_FIND_SOURCE_COLUMN_INDEX, this.specifier);
            } else {
                diCtx.getImportRun().addMessage(String.format("Ignoring mapping with source field (%s) because no matching source index could be found.", this.specifier));
            }
        }
        return this;
    }

    public String getIndex() {
        return this.index;
    }

    // A helper to convert a column string into its corresponding column number
    // Example one: "A" returns 1.
    // Example two: "BA" returns 53.
    // Example three: "AAA" returns 703.
    public static int getColumnNumber(String colName) {
        // Base 26 with no zero digit: "BA" is 2*26 + 1 = 53. Empty input gives 0, and only letter
        // input gives a meaningful result.
        int index = 0;
        colName = StringUtils.trimToEmpty(colName);
        for (int i = 0; i < colName.length(); i++) {
            // subtract the uppercase A value off the digit, add one, and then multiply by an appropriate power depending on the digit's placement
            index *= 26;
            // 65 is 'A', so 'A' or 'a' adds 1 and 'Z' adds 26.
            index += (Character.toUpperCase(colName.charAt(i)) - 65 + 1);
        }
        return index;
    }

}
