package net.sysaza.dataexport;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for DataExportFilter.  Handles the casting of a given filter value before it is
 * put into a query document.  This is done so that it is of the proper type to the data item on
 * the Bdm.  Handles special cases for subitems for the lookup of a lookup field.
 */
class DataExportFilterCaster {

    private DataExportFilterCaster() {
        // Utility class
    }
    
    /**
     * Casts the Export From Value to the proper type from the provided DataDict Object.
     * 
     * @param ddItem - DataDictBuilder
     *      The DataDictBuilder item containing the data necessary to change the
     *      type of the exportFromValue with.
     * @param subDataItem
     *      The sub data item we want to check for in the case of a lookup field
     * 
     * @return Object
     *      Returned object that is the proper type that we export with.
     * @throws NwException 
     */
    @SuppressWarnings("checkstyle:magicnumber")
    static Object castValue(
            final NwContext nwCtx, 
            final DataDictBuilder ddItem, 
            final String exportFromValue,
            final String subDataItem,
            int depth) throws NwException { 
        // Starting from 0, one recursion into an object schema's lookup field is allowed; a second
        // object hop (depth 2) throws.
        if (depth > 1) {
            throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.RECURSION_DEPTH_LIMIT);
        }
        String dataItemType = ddItem.getType();
        int dataPrecision = ddItem.getDataPrecision();
        
        // A sub item is honoured only for schema lookups; its type and precision replace the
        // lookup field's own.
        if (dataItemType.equalsIgnoreCase("schema lookup") && !StringUtils.isEmpty(subDataItem)) {
            if (StringUtils.isEmpty(ddItem.getBdmReference())) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.BDM_REFERENCE, new String[] {ddItem.getName()});
            }
            final BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwCtx, ddItem.getBdmReference());
            if (bdm.getDictItems().get(subDataItem) == null) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_FIELD_ON_LOOKUP, subDataItem, ddItem.getBdmReference());
            }
            
            final DataDictBuilder subDataDictBuilder = bdm.getDictItems().get(subDataItem);
            dataItemType = subDataDictBuilder.getType();
            dataPrecision = subDataDictBuilder.getDataPrecision();
        }
        
        switch (dataItemType.toLowerCase()) { //NOPMD (if-else vs. switch)
            case "text":
            case "label":
            case "textarea":
            case "texteditor":
            case "email":
            case "phone":
            case "link":
            case "color":
            case "date":
            case "datetime":
            case "id":
            case "schema lookup":
            case "calendar":
                return exportFromValue;
            case "number":
                // Precision 0 gives an Integer: "12" becomes 12, while "12.5" throws
                // NumberFormatException, which is not an NwException.
                if (dataPrecision == 0) {
                    return Integer.parseInt(exportFromValue);    
                } 
                return Double.parseDouble(exportFromValue);
            case "time":
            case "currency":
                 // Always an Integer, whatever the precision.
                 return Integer.parseInt(exportFromValue);
            case "truefalse":
                // Any value other than "true", ignoring case, becomes false.
                return Boolean.parseBoolean(exportFromValue); 
            // Unlisted types are treated as object references, so the value is cast to the type of
            // the referenced schema's lookup field.
            default:
            {
                String primaryFieldName;
                DataDictBuilder objectDdItem;
                final BdmProcessor objectBdm = BdmProcessor.createBdmProcessor(nwCtx, ddItem.getObjectSchema());
                
                primaryFieldName = objectBdm.getLookupField();
                if (StringUtils.isEmpty(primaryFieldName)) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_LOOKUP_FIELD);
                }

                objectDdItem = objectBdm.getDictItems().get(primaryFieldName);
                if (objectDdItem == null) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_LOOKUP_FIELD);
                }
                // The same sub item and from value are carried into the recursive cast.
                depth += 1;
                return castValue(nwCtx, objectDdItem, exportFromValue, subDataItem, depth);
            }
        }
    }
    
}
