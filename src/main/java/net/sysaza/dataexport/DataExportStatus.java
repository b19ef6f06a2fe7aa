package net.sysaza.dataexport;

import net.sysaza.batch.NotificationStatus;

/**
 * Status' for Data Export Runs.
 */
public enum DataExportStatus {
	/**
	 * Invalid Status.
	 */
	INVALID(-3),

	/**
	 * Uninitialized/New status.
	 */
	UNINITIALIZED(-2),

	/**
	 * The run failed.
	 */
	FAILED(-1),

	/**
	 * The run is currently processing.
	 */
	PROCESSING(1),

	/**
	 * The run has completed.
	 */
	TERMINATED(2),

	/**
	 * The run has completed.
	 */
	SUCCESS(2);

	private int stat;

	DataExportStatus(int stat) {
		this.stat = stat;
	}

	/**
	 * Numeric code of the status. Negative values mark states where no run is in progress.
	 */
	int getValue() {
		return stat;
	}

	@Override
	public String toString() {
		// Delegates to the static switch, so toString gives the display label while name() still
		// gives the constant name.
		return toString(this);
	}

	/**
	 * Function to return Data Export status.
	 */
	public String toFormattedString() {
		return toFormattedString(this);
	}

	/**
	 * Gets the corresponding {@link NotificationStatus} for the run status.
	 */
	public NotificationStatus toNotificationStatus() {
		return toNotificationStatus(this);
	}

	/**
	 * Function to return Data Export status.
	 */
	public static String toString(final DataExportStatus dataExportStatus) {
		String ret;

		// Any constant without its own case, i.e. INVALID, gets the default label. A null argument
		// throws NullPointerException at the switch.
		switch (dataExportStatus) {
		case FAILED:
			ret = "Failed";
			break;
		case PROCESSING:
			ret = "Processing";
			break;
		case SUCCESS:
			ret = "Success";
			break;
		case UNINITIALIZED:
			ret = "Uninitialized";
			break;
		case TERMINATED:
			ret = "Terminated";
			break;
		default:
			ret = "Invalid Import Run Status";
		}
		return ret;
	}

	/**
	 * Function to return Data Export status.
	 */
	public static String toFormattedString(final DataExportStatus dataExportStatus) {
		String ret;

		// Returns HTML coloured through CSS variables, so use it only where the text is rendered
		// as HTML, as in run notifications. INVALID gets the plain default text with no markup.
		switch (dataExportStatus) {
		case FAILED:
			ret = "<font style='color: var(--nw-color-danger)'>Failed</font>";
			break;
		case PROCESSING:
			ret = "<font style='color: var(--nw-color-info)'>Processing</font>";
			break;
		case SUCCESS:
			ret = "<font style='color: var(--nw-color-success)'>Success</font>";
			break;
		case UNINITIALIZED:
			ret = "<font style='color: var(--nw-color-spectrum-gray-dark)'>Uninitialized</font>";
			break;
		case TERMINATED:
			ret = "<font style='color: var(--nw-color-warning)'>Terminated</font>";
			break;
		default:
			ret = "Invalid Export Run Status";
		}
		return ret;
	}

	/**
	 * Gets the corresponding {@link NotificationStatus} for the run status.
	 */
	public static NotificationStatus toNotificationStatus(final DataExportStatus dataExportStatus) {
		// Only SUCCESS gives SUCCESS and only TERMINATED gives WARNING. Every other status,
		// PROCESSING included, reports FAILED.
		switch (dataExportStatus) {
		case FAILED:
			return NotificationStatus.FAILED;
		case PROCESSING:
			return NotificationStatus.FAILED;
		case SUCCESS:
			return NotificationStatus.SUCCESS;
		case UNINITIALIZED:
			return NotificationStatus.FAILED;
		case TERMINATED:
			return NotificationStatus.WARNING;
		default:
			return NotificationStatus.FAILED;
		}
	}

}
