/*
 * Parameters for a data import batch job: the id of the import definition, stored under the data
 * key nwId, and a free-text summary. The summary has no NwDataField key. Callers in this package
 * build the parameters from an id and then set the summary from the definition's name.
 */
package net.sysaza.dataimport.batch;

import net.sysaza.batch.SerialBatchJobParameters;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.checkerframework.checker.nullness.qual.NonNull;

@NwDataEnabled
@SuppressWarnings("serial")
public class DataImportBatchJobParameters implements SerialBatchJobParameters {

	private String summary;

	@NwDataField(key = "nwId")
	private String nwId;

	public DataImportBatchJobParameters() {}

	public DataImportBatchJobParameters(String nwId) {
		this.nwId = nwId;
	}

	/**
	 * The context argument is not used; the summary is whatever setSummary last stored.
	 */
	public @NonNull String getSummary(NwContext nwCtx) { return summary; }

	public void setSummary(String summary) { this.summary = summary; }

	public String getNwId() { return nwId; }

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
	}

}
