/*
 * Turns sort settings into a list of sort fields, where a leading minus means descending.
 */
package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class DataExportSort {

     private DataExportSort() {
     }

     static List<String> generateSort(List<DataExportSortObject> sort, boolean exportSinceDate) {
          // Null settings give an empty list. Otherwise, when since-last mode is on, the
          // configured sort is ignored and only nwLastModifiedDate, ascending, is used.
          if (sort == null) {
               return new ArrayList<>();
          }
          List<String> sortList = new ArrayList<>();
          if (exportSinceDate) {
               sortList.add("nwLastModifiedDate");
          } else if (!sort.isEmpty()) {
               for (DataExportSortObject entry : sort) {
                    String field = entry.getSortDataItem();
                    if (!StringUtils.isEmpty(field)) {
                         // Only an exact "ASC" sorts ascending; anything else, including null,
                         // sorts descending, so {A, ASC} and {B, DESC} give ["A", "-B"].
                         if (StringUtils.equals(entry.getIndexType(), "ASC")) {
                              sortList.add(field);
                         } else {
                              sortList.add("-" + field);
                         }
                    }
               }
          }
          return sortList;
     }

}
