/*
 * Holds the inputs of a data export job: the id of the export definition, stored under key nwId,
 * and a readable summary. Only nwId carries @NwDataField. The summary is set by the submitters
 * after construction.
 */
package net.sysaza.dataexport.batch;

import net.sysaza.batch.SerialBatchJobParameters;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Implementation of {@link SerialBatchJobParameters} for the Data Export job type.
 */
@NwDataEnabled
public class DataExportBatchJobParameters implements SerialBatchJobParameters {

    private String summary;

    @NwDataField(key = "nwId")
    private String nwId;

    /**
     * Leaves both fields null.
     */
    public DataExportBatchJobParameters() {
    }

    public DataExportBatchJobParameters(String nwId) {
        this.nwId = nwId;
    }


    @Override
    public @NonNull String getSummary(NwContext context) {
        // Returns whatever setSummary last stored. The submitters in this package set it to
        // "Export Name: " followed by the export's name.
        return summary;
    }

    /**
     * Sets the summary returned by {@link #getSummary(NwContext)}.
     * @param summary the summary text
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNwId() {
        return this.nwId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
