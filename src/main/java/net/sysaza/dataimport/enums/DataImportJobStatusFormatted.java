/*
 * Pairs each job status with an HTML font snippet coloured through CSS variables, so toString()
 * yields markup for display. get() finds the entry for a status through a map keyed on
 * getStatus(). Null or an unmapped status gives the INVALID entry.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum DataImportJobStatusFormatted {

	UNINITIALIZED(	DataImportJobStatus.UNINITIALIZED,   "<font style='color: var(--nw-color-spectrum-gray-dark)'>Uninitialized</font>"),
	FAILED(			DataImportJobStatus.FAILED, 	     "<font style='color: var(--nw-color-danger)'>Failed</font>"),
	PROCESSING(		DataImportJobStatus.PROCESSING, 	 "<font style='color: var(--nw-color-info)'>Processing</font>"),
	SUCCESS(		DataImportJobStatus.SUCCESS, 		 "<font style='color: var(--nw-color-success)'>Success</font>"),
	WITH_ERRORS(	DataImportJobStatus.WITH_ERRORS, 	 "<font style='color: var(--nw-color-warning)'>WithErrors</font>"),
	TO_MANY_ERRORS( DataImportJobStatus.TO_MANY_ERRORS, "<font style='color: var(--nw-color-danger)'>ToManyErrors</font>"),
	INVALID(	    DataImportJobStatus.INVALID, 		 "<font style='color: var(--nw-color-danger)'>Invalid Job Type</font>");

	private DataImportJobStatus status;
	private String format;
	/**
	 * Keyed by status, so two entries that share one DataImportJobStatus would make
	 * toUnmodifiableMap throw at class load.
	 */
	private static final Map<DataImportJobStatus, DataImportJobStatusFormatted> ENUMS = Stream.of(DataImportJobStatusFormatted.values()).collect(Collectors.toUnmodifiableMap(DataImportJobStatusFormatted::getStatus, type -> type));
	
	
	DataImportJobStatusFormatted(DataImportJobStatus status, String format) {
		this.status = status;
		this.format = format;
	}

	public DataImportJobStatus getStatus()
	{
		return status;
	}

	/**
	 * Returns the markup, not the constant name, so string concatenation and logging print HTML.
	 * name() still gives the constant name.
	 */
	@Override
	public String toString() {
		return format;
	}

	public static DataImportJobStatusFormatted get(DataImportJobStatus status) { 
		if (status == null) return INVALID;
		return ENUMS.getOrDefault(status, INVALID); 
	}

	
}
