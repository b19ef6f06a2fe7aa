package net.sysaza.dataexport;

import net.sysaza.utilities.ConfigProperties;

/**
 * The {@linkplain DataExportConstants class} is a constant holder for the Data Export process.
 *
 * <p>
 * Should not be instantiated directly.
 * </p>
 */
class DataExportConstants {

    /**
     * Field that will hold the unique Data Export Name in the database.
     */
    static final String EXPORT_NAME = "ExportName";

    /**
     * Field that will hold the table Data Export job came from in the database.
     */
    static final String TABLE_SCHEMA = "TableSchema";

    /**
     * Field for the Data Export Definitions table for the Export Job File.
     */
    static final String EXPORT_OUTPUT = "ExportOutput";

    /**
     * Data Export Runs Schema/Table
     */
    static final String EXPORT_RUNS = "DataExportRuns";

    /**
     * The field name where the document's last modified date is stored in NW.
     */
    static final String LAST_MODIFIED = "nwLastModifiedDate";

    /**
     * Field that will hold the Export Format in the database.
     */
    static final String EXPORT_FORMAT = "ExportFormat";

    /**
     * The Data Export Schema/Table name.
     */
    static final String NW_DATA_EXPORT_DEF = "DataExportDefinition";

    /**
     * String used for error messages as the closing bold tag.
     */
    static final String STRONG = "</strong>";

    /**
     * String used for error messages as a horizontal line break.
     */
    static final String HR_WIDTH = "<hr width='100%'>";

    /**
     * String used for error messages as a start for styling.
     */
    static final String STYLE_COLOR = "<strong style='color: var(--nw-color-danger)'>";

    /**
     * The field name holding a record's change type.
     */
    static final String NW_CHANGE_TYPE = "nwChangeType";

    /**
     * This private constructor is to prevent a user from instantiating this class as it should not need
     * to be instantiated as everything is meant to be static.
     */
    private DataExportConstants() {}

    /**
     * Maximum export file size, configurable and defaulting to 200000000.
     */
    static final int MAX_FILE_SIZE = Integer.parseInt(ConfigProperties.getArgValue(
            ConfigProperties.NwArgs.NW_EXPORT_FILE_SIZE_LIMIT, "200000000"));

    /**
     * The Data Item types handled by the export.
     */
    static final String[] DATA_ITEM_TYPES = new String[]{ "text", "label", "textarea", "texteditor", "email", "link",
        "color", "number", "truefalse", "date", "time", "datetime", "schema lookup", "id", "phone", "calendar" };
}
