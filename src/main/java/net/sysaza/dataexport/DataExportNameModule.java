package net.sysaza.dataexport;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility for simple name generation for data export files.
 */
class DataExportNameModule {
  /**
   * Prevent instantiation of this utility class.
   */
  private DataExportNameModule() {}

  /**
   * Generate the name of the file wanted for the given configuration.
   *
   * <ul>
   *   <li>the name is defined in the user configuration, and needs modification only if the
   *   user has selected to include a timestamp in the generated file names, and/or if number of
   *   rows per file has limited the file to a certain size once exporting a large amount of
   *   rows</li>
   * </ul>
   *
   * @param currentExport The Data Export Object which has all the export data
   * @param currentFileName the user defined name of the file to use as basis for the generated
   *     name
   * @param fileNumber the number of the file, appended to the name when not zero
   * @return the constructed file name, with standard naming format
   */
  static String getExportName(DataExportObject currentExport, String currentFileName,
      int fileNumber) {
    TimeStampNameOptions timeStampPlacement = currentExport.getDataExportNameOptions();

    //If the export needs to make multiple files add _number to the name
    if (fileNumber != 0) {
      currentFileName  = currentFileName + "_" + fileNumber;
    }
    // The number is added before the timestamp. For example, "orders", file 2 and END give
    // "orders_2_" followed by the timestamp, and BEGIN puts the timestamp in front of "orders_2".
    // A null option adds no timestamp.
    if (timeStampPlacement == TimeStampNameOptions.BEGIN) {
      currentFileName  = currentExport.getTimeStamp() + "_" + currentFileName;
    } else if (timeStampPlacement == TimeStampNameOptions.END) {
      currentFileName  = currentFileName + "_" + currentExport.getTimeStamp();
    }

    //If this is a default export add the extension for the file and return
    if (StringUtils.equals(currentExport.getExportFormat(), "Default")) {
      return currentFileName + ".csv";
    }

    // The file type is appended as it is, so it has to carry its own dot, as the ".txt" default
    // does.
    return currentFileName + currentExport.getDataExportFileType();
  }
}
