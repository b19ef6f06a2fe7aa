/*
 * Claims mappings whose special type is a table lookup, resolves at setup which related table and
 * field each one matches, and at row time resolves record ids by querying those tables. preSetup
 * must run first to supply the context and master index, then add runs per mapping, then postSetup
 * builds the cross-reference handler from what add collected, and only then can process run. add
 * sorts each lookup into one of three groups: supporting lookups keyed by support key, lookups by
 * nwId keyed by data item name, and value lookups keyed by data item name. The tables map gives
 * each group key its related table.
 */
package net.sysaza.dataimport.mappingtypes.tablelookups;

import static net.sysaza.dataimport.enums.DataImportSpecialMappingType.EMPTY;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.TableLookup.LOOKUP_BY_EXTERNAL_ID;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.COULD_NOT_FIND_LOOKUP_FIELD;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.DUPLICATE_MAPPING_FOR_LOOKUP_BY_NWID;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.INVALID_SUBTYPE_FOR_LOOKUP_MAPPING;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.LOOKUP_DATA_ITEM_HAS_NO_RELATED_TABLE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.LOOKUP_FIELD_DOES_NOT_EXIST_IN_TABLE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NOT_A_TABLE_LOOKUP_DATA_ITEM;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NO_LOOKUP_FIELD_FOR_COMPOSITE_LOOKUP;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.OPTION_IS_MISSING_VALUE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.TABLE_LOOKUP_HAS_NO_SPECIAL_TYPE;
import static net.sysaza.dataimport.utils.DataImportOptions.OptionType.SUPPORT;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.CrossRefHandler;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.specialmappingsubtypes.TableLookup;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.dataimport.utils.DataImportOptions;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportTableLookups implements DataImportMappingType {

    /**
     * Data item types that must carry a special mapping type; isType rejects such an item whose
     * special type is EMPTY.
     */
    private static final EnumSet<DataItemType> dataItemTypes = EnumSet.of(DataItemType.TableLookup);
    private static final EnumSet<DataImportSpecialMappingType> types =
            EnumSet.of(DataImportSpecialMappingType.TABLE_LOOKUP, DataImportSpecialMappingType.SUPPORTING_LOOKUP);

    private DataImportContext diCtx;
    private MasterMappingIndex masterIndex;
    /**
     * All lookups in one list form one combined query, and its resolved id is written to the
     * output field named by the key.
     */
    private Map<String, List<DataImportTableLookup>> valueLookups = new HashMap<>();
    /**
     * Each group's resolved nwId is stored under its key, and a dependent value lookup reads it by
     * using its own index as that key.
     */
    private Map<String, List<DataImportTableLookup>> supportLookups = new HashMap<>();
    /**
     * At most one lookup by nwId per data item name; a second one raises
     * DUPLICATE_MAPPING_FOR_LOOKUP_BY_NWID.
     */
    private Map<String, DataImportTableLookup> nwLookups = new HashMap<>();
    /**
     * A later add with the same key overwrites the entry, so every lookup sharing a key queries
     * the table of the last one added.
     */
    private Map<String, String> tables = new HashMap<>();
    private Set<String> crossRefs = new HashSet<>();
    private CrossRefHandler crossRefHandler;

    @Override
    public boolean add(DataImportMappingsObject mapping,
            DataImportParsedRow headerRow,
            DataImportMappingIndex mappingIndex) throws NwException {
        if (!isType(mapping)) {
            return false;
        }

        DataImportTableLookup lookup = new DataImportTableLookup(mapping);
        validateDataItem(lookup);
        setLookupFieldAndRelatedTable(diCtx.getNwCtx(), lookup);

        // The index returned here is the key later used to read this lookup's value from each
        // parsed row.
        String index = mappingIndex.validate(diCtx).getIndex();
        lookup.setIndex(index);

        if (lookup.isCheckCrossRef()) {
            crossRefs.add(lookup.getDataItemName());
        }

        // Defaults to the data item name; only a supporting lookup can replace it, with its
        // SUPPORT option value.
        String supportKey = lookup.getDataItemName();

        if (lookup.isSupporting()) {
            DataImportOptions options = lookup.getOptions();
            if (options.hasOption(SUPPORT)) {
                supportKey = options.getOptionValue(SUPPORT);
            }
            // Null here means the SUPPORT option was present without a value, or the data item
            // name itself was null.
            if (supportKey == null) {
                throw new NwSysDataImportsConfigException(OPTION_IS_MISSING_VALUE, SUPPORT.getValue());
            }
            supportLookups.computeIfAbsent(supportKey, key -> new ArrayList<>());
            supportLookups.get(supportKey).add(lookup);
        } else if (lookup.isNwId()) {
            if (nwLookups.containsKey(supportKey)) {
                throw new NwSysDataImportsConfigException(DUPLICATE_MAPPING_FOR_LOOKUP_BY_NWID, supportKey);
            }
            nwLookups.put(supportKey, lookup);
        } else {
            valueLookups.computeIfAbsent(supportKey, key -> new ArrayList<>());
            valueLookups.get(supportKey).add(lookup);
        }

        // For a lookup by nwId the related table was never set, so its entry is null; that group
        // never queries a table.
        tables.put(supportKey, lookup.getRelatedTable());

        masterIndex.put(lookup.getIndex(), lookup.getSourceField(), lookup.getDataItemName(), null);

        return true;
    }

    /**
     * The type must be exactly "Schema Lookup"; any other type, null included, fails with
     * NOT_A_TABLE_LOOKUP_DATA_ITEM.
     */
    private static void validateDataItem(DataImportTableLookup lookup) throws NwException {
        DataDictBuilder dataItem = lookup.getDataItem();

        if (!StringUtils.equals(dataItem.getType(), "Schema Lookup")) {
            throw new NwSysDataImportsConfigException(NOT_A_TABLE_LOOKUP_DATA_ITEM, dataItem.getName());
        }
    }

    /**
     * Resolves the table and field a lookup matches against, in rising priority, and stores them
     * on the lookup. The start values are the data item's BDM reference and that table's default
     * lookup field. For the value subtypes, the dictionary entry may supply RelatedSchemaField and
     * RelatedTableSchema; an external-id lookup then forces nwExternalId, and an option value
     * overrides all of these. Example: LOOKUP_BY_EXTERNAL_ID with no option value ends with
     * nwExternalId even if RelatedSchemaField was set.
     */
    private void setLookupFieldAndRelatedTable(NwContext nwCtx, DataImportTableLookup lookup) throws NwException {
        String relatedTable = lookup.getDataItem().getBdmReference();
        BdmProcessor relatedBdm = BdmProcessor.createBdmProcessor(diCtx.getNwCtx(), relatedTable);

        String dataItemName = lookup.getDataItemName();
        String lookupField = relatedBdm.getLookupField();
        TableLookup subtype = lookup.getSpecialSubType();

        switch (subtype) {
            case LOOKUP_BY_EXTERNAL_ID:
            case LOOKUP_BY_CUSTOM_FIELD:
            case LOOKUP_BY_MULTI_VALUE:
            case LOOKUP_BY_VALUE:

                Document dataItemDoc = relatedBdm.loadDict(diCtx.getNwCtx(), dataItemName);
                String dataItemLookupField = dataItemDoc.getString("RelatedSchemaField");
                String dataItemRelatedTable = dataItemDoc.getString("RelatedTableSchema");

                if (dataItemLookupField != null) {
                    lookupField = dataItemLookupField;
                }
                // When another related table is named, the default lookup field comes from that
                // table instead, unless RelatedSchemaField already supplied one.
                if (dataItemRelatedTable != null) {
                    relatedTable = dataItemRelatedTable;
                    relatedBdm = BdmProcessor.createBdmProcessor(diCtx.getNwCtx(), relatedTable);
                    lookupField = dataItemLookupField != null ? dataItemLookupField : relatedBdm.getLookupField();
                }

                if (subtype == LOOKUP_BY_EXTERNAL_ID) {
                    lookupField = "nwExternalId";
                }

                // This will override any other lookup field.
                if (lookup.getOptions().hasValue()) {
                    lookupField = lookup.getOptions().getValue();
                }

                if (StringUtils.isEmpty(relatedTable)) {
                    throw new NwSysDataImportsConfigException(LOOKUP_DATA_ITEM_HAS_NO_RELATED_TABLE, dataItemName);
                } else if (StringUtils.isEmpty(lookupField)) {
                    throw new NwSysDataImportsConfigException(COULD_NOT_FIND_LOOKUP_FIELD, dataItemName, relatedTable);
                }

                // The chosen field must exist in the final related table's dictionary, so a
                // misnamed option value fails at setup rather than per row.
                DataDictBuilder lookupDataItem = relatedBdm.getDictItems().get(lookupField);

                if (lookupDataItem == null) {
                    throw new NwSysDataImportsConfigException(LOOKUP_FIELD_DOES_NOT_EXIST_IN_TABLE, lookupField, relatedTable);
                }

                // Name and Address fields are composite: the lookup field of their own BDM is
                // stored as the inner field of the query key.
                if (StringUtils.equalsAny(lookupDataItem.getType(), "Name", "Address")) {
                    String compositeLookupField = BdmProcessor.createBdmProcessorFromDdb(nwCtx, lookupDataItem).getLookupField();
                    if (StringUtils.isEmpty(compositeLookupField)) {
                        throw new NwSysDataImportsConfigException(NO_LOOKUP_FIELD_FOR_COMPOSITE_LOOKUP, lookupField);
                    }
                    lookup.setCompositeLookupField(compositeLookupField);
                }

                lookup.setLookupField(lookupField);
                lookup.setRelatedTable(relatedTable);

                break;
            // Lookup by nwId copies the id straight from the row, so neither table nor field is
            // resolved.
            case LOOKUP_BY_NWID:
                break;
            default:
                throw new NwSysDataImportsConfigException(INVALID_SUBTYPE_FOR_LOOKUP_MAPPING, subtype.getValue());
        }
    }


    /**
     * Builds a new handler for each row so that resolved support ids never carry over between
     * rows. Supporting lookups must run before value lookups, because dependent value lookups read
     * the ids they resolve.
     */
    @Override
    public void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException {

        TableLookupQueryHandler queryHandler = new TableLookupQueryHandler(diCtx.getNwCtx(), tables)
                .setCrossRefHandler(crossRefHandler)
                .setRowIn(rowIn)
                .setRowOut(rowOut);

        queryHandler.processSupportingLookups(supportLookups);
        queryHandler.processNwIdLookups(nwLookups);
        queryHandler.processValueLookups(valueLookups);
    }

    @Override
    public boolean isType(DataImportMappingsObject mapping) throws NwException {
        if (mapping.getDataItem() == null) {
            return false;
        }

        DataImportSpecialMappingType mappingType = mapping.getSpecialType();
        DataItemType dataItemType = DataItemType.getEnum(mapping.getDataItem().getType());

        // A table lookup data item without a special type is a configuration error rather than a
        // silent skip.
        if (mappingType == EMPTY && dataItemTypes.contains(dataItemType)) {
            throw new NwSysDataImportsConfigException(TABLE_LOOKUP_HAS_NO_SPECIAL_TYPE, mapping.getDataItemName());
        }

        // Only TABLE_LOOKUP and SUPPORTING_LOOKUP are claimed; lookups by nwId and value lookups
        // are told apart later by subtype.
        return types.contains(mappingType);
    }

    public static boolean isType(DataImportSpecialMappingType specialMappingType) {
        return types.contains(specialMappingType);
    }

    @Override
    public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
        this.diCtx = diCtx;
        this.masterIndex = masterIndex;
    }

    @Override
    public void postSetup() throws NwException {
        // Runs after every add, so the handler covers each data item that asked for
        // cross-reference checking.
        crossRefHandler = new CrossRefHandler(diCtx.getNwCtx(), diCtx.getSourceSystem(), crossRefs);
    }
}
