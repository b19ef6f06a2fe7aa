/*
 * Wraps a mapping as a table lookup and holds the settings resolved for it at setup: which field
 * of which related table to match, the row index its value is read from, and an inner field used
 * when the matched field is composite. DataImportTableLookups fills these through the setters, and
 * TableLookupQuery reads them back for each row. The predicates classify the lookup by header
 * type, special type and subtype.
 */
package net.sysaza.dataimport.mappingtypes.tablelookups;

import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.specialmappingsubtypes.TableLookup;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.models.DataImportSubType;

import org.apache.commons.lang3.StringUtils;

public class DataImportTableLookup extends DataImportMappingsObject implements DataImportSubType {
    private String lookupField;
    private String compositeLookupField;
    private String index;
    private String relatedTable;

    public DataImportTableLookup(DataImportMappingsObject mapping) {
        super(mapping);
    }

    public String getRelatedTable() {
        return relatedTable;
    }

    public String getIndex() {
        return index;
    }

    public String getLookupField() {
        return lookupField;
    }

    @Override
    public TableLookup getSpecialSubType() {
        return TableLookup.get(getSpecialSubTypeRaw());
    }

    public String getCompositeLookupField() {
        return compositeLookupField;
    }

    public boolean isDependent() {
        return getHeaderType() == DataImportHeaderType.DEPENDENT;
    }

    public boolean isSupporting() {
        return getSpecialType() == DataImportSpecialMappingType.SUPPORTING_LOOKUP;
    }

    public boolean isNwId() {
        return TableLookup.get(getSpecialSubTypeRaw()) == TableLookup.LOOKUP_BY_NWID;
    }

    /**
     * True for any non-null, non-empty value; TableLookupQuery then builds the query key as "$ex_"
     * + lookupField + ":" + compositeLookupField.
     */
    public boolean isCompositeLookupField() {
        return !StringUtils.isEmpty(compositeLookupField);
    }

    public void setRelatedTable(String relatedTable) {
        this.relatedTable = relatedTable;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setLookupField(String lookupField) {
        this.lookupField = lookupField;
    }

    public void setCompositeLookupField(String field) {
        this.compositeLookupField = field;
    }
}
