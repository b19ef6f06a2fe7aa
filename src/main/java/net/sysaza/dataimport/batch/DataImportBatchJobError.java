/*
 * An error type for data import batch jobs with no fields of its own; toString renders whatever
 * reflection finds in JSON style.
 */
package net.sysaza.dataimport.batch;

import net.sysaza.batch.BatchJobError;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DataImportBatchJobError implements BatchJobError {

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
	}
}
