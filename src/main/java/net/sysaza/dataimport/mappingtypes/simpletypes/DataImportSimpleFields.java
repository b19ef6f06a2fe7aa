/*
 * Handles plain field mappings: text, number, boolean, multi-select and the date and time types.
 * preSetup stores the context and master index. add is called for each mapping; it builds the
 * field, validates it, notes cross-reference data items and registers it. postSetup builds the
 * CrossRefHandler from the collected names. process then runs each field for every row, and fields
 * call back processCrossRef.
 */
package net.sysaza.dataimport.mappingtypes.simpletypes;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.utilities.CrossRefHandler;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.utilities.exceptions.NwException;

public class DataImportSimpleFields implements DataImportMappingType {

    private static final EnumSet<DataImportSpecialMappingType> VALID_TYPES = EnumSet.of(
            DataImportSpecialMappingType.EMPTY,
            DataImportSpecialMappingType.TEXT,
            DataImportSpecialMappingType.NUMBER,
            DataImportSpecialMappingType.BOOLEAN,
            DataImportSpecialMappingType.MULTI_SELECT,
            DataImportSpecialMappingType.DATE,
            DataImportSpecialMappingType.DATETIME,
            DataImportSpecialMappingType.TIME,
            DataImportSpecialMappingType.DURATION);

    /**
     * Keyed by data item name, so a second mapping to the same data item replaces the first here.
     * The master index still receives both entries.
     */
    private Map<String, DataImportSimpleField> mappings = new HashMap<String, DataImportSimpleField>();
    private DataImportContext diCtx;
    private MasterMappingIndex masterIndex;

    // Cross Reference processing
    private Set<String> crossRefs = new HashSet<String>();
    /**
     * Built in postSetup; before then it is null when processCrossRef passes it on.
     */
    private CrossRefHandler crossRefHandler;

    //=============================================================================================
    //
    //                                 DataImportMappingType
    //
    //=============================================================================================

    @Override
    public boolean add(DataImportMappingsObject mapping, DataImportParsedRow headerRow, DataImportMappingIndex mappingIndex) throws NwException {
        if (!isType(mapping))
            return false;

        // DataImportDate throws here if the mapping has no subtype.
        DataImportSimpleField field = DataImportSimpleField.get(mapping);

        // Must precede addConstant, which reads the data item's name.
        field.setDataItem(mapping.getDataItem());
        if (mapping.getHeaderType() == DataImportHeaderType.CONSTANT) {
            field.addConstant(mapping.getSourceField());
        } else {
            String index = mappingIndex.validate(diCtx).getIndex();
            field.setIndex(index);
        }

        // Runs after the constant is cast, so a constant cast error is reported before a
        // validation error.
        field.validate();

        if (mapping.isCheckCrossRef()) {
            crossRefs.add(field.getDataItemName());
        }

        mappings.put(field.getDataItemName(), field);
        // For constant mappings the field's index is null.
        this.masterIndex.put(field.getIndex(), mapping.getSourceField(), field.getDataItemName(), null);
        return true;
    }

    @Override
    public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
        this.diCtx = diCtx;
        this.masterIndex = masterIndex;
    }

    @Override
    public boolean isType(DataImportMappingsObject mapping) {
        return VALID_TYPES.contains(mapping.getSpecialType());
    }

    @Override
    public void postSetup() throws NwException {
        crossRefHandler = new CrossRefHandler(diCtx.getNwCtx(), diCtx.getSourceSystem(), crossRefs);
    }

    @Override
    public void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException {

        // HashMap iteration order, not mapping order, decides the order fields are added to the
        // row.
        for (DataImportSimpleField genericField : mappings.values()) {
            genericField.process(rowIn, rowOut, this);
        }
    }

    String processCrossRef(String dataItem, String value) {
        return CrossRefHandler.processSingle(crossRefHandler, dataItem, value);
    }
}
