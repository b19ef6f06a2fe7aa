/*
 * Holds one sort setting, read from the DataItem and IndexType keys: the data item to sort by and
 * its direction.
 */
package net.sysaza.dataexport;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataField;

public class DataExportSortObject extends NwGenericObject {

     @NwDataField(key = "DataItem")
     private String sortDataItem;

     /**
      * Stays ASC until a mapped value replaces it.
      */
     @NwDataField(key = "IndexType")
     private String indexType = "ASC";

     String getSortDataItem() {
          return sortDataItem;
     }

     String getIndexType() {
          return indexType;
     }
}
