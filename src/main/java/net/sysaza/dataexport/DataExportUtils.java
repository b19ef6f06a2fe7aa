/*
 * Builds the batch job result for a data export run, including an HTML notification whose content
 * depends on whether a run record was ever created. Also provides shared helpers for key naming,
 * BDM lookup and logic block calls, which wrap platform failures in NwSysDataExportException with
 * a matching error code.
 */
package net.sysaza.dataexport;

import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.dataexport.batch.DataExportBatchJobResults;
import net.sysaza.integrationservice.CallIntegrationLogicBlock;
import net.sysaza.integrationservice.IntegrationMode;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.DrillLinkBuilder;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Utility methods for Data Exports.
 *
 */
public class DataExportUtils {

	private DataExportUtils() {
		/*
		 * Added private constructor for avoiding unnecessary instantiation of this
		 * class.
		 */
	}

	private static String getNotification(final DataExportDriver driver) {

		final StringBuilder notifyMsg = new StringBuilder();
		final DataExportRunManager runManager = driver.getRunManager();

		// An empty run id means the export failed before creating its run, so there is no run to
		// link to.
		if (StringUtils.isEmpty(runManager.getRunId())) {
			return getPreRunCreationFailureNotification(driver, notifyMsg);
		} else {
			return getPostRunCreationNotification(driver, runManager, notifyMsg);
		}
	}

	private static String getPreRunCreationFailureNotification(final DataExportDriver driver,
			final StringBuilder notifyMsg) {
		notifyMsg.append("<hr width='100%'>");
		notifyMsg.append("Status: <strong>").append(driver.getStatus().toFormattedString()).append("</strong><br>");
		notifyMsg.append("<hr width='100%'>");
		notifyMsg.append("No run was created for this Export. Export failed before creating an Export Run.")
				.append("<br>").append("<br>");

		// Prefers the caught error's message in the user's locale; without one, a generic message
		// is shown.
		if (driver.getExportObject().getErrorThrown() != null) {
			notifyMsg.append(driver.getExportObject().getErrorThrown()
					.getTranslatedMessage(driver.getNwCtx().getLocale()));
		} else {
			notifyMsg
					.append("No errors were caught. Please contact your administrator if this problem persists.");
		}

		return notifyMsg.toString();
	}

	private static String getPostRunCreationNotification(final DataExportDriver driver,
			final DataExportRunManager runManager, final StringBuilder notifyMsg) {
		// The link opens the DataExportRuns detail form for this run, selected by nwId, under the
		// export's lifecycle and zone, with the client URL as its base.
		final DrillLinkBuilder link = new DrillLinkBuilder("DataExportRuns", DrillLinkBuilder.DrillLinkFormType.detail,
				driver.getExportLifecycle(), driver.getExportZone());

		link.setParam("nwId", runManager.getRunId());
		notifyMsg.append("<a style='color: var(--nw-color-primary); text-decoration: underline' href=")
				.append(link.toLink(driver.getNwCtx().getZoneData().getClientURL())).append(">")
				.append("<h6>Link to Data Export Run</h6>").append("</a>");
		notifyMsg.append("<hr width='100%'>");
		notifyMsg.append("Status: <strong>").append(driver.getStatus().toFormattedString()).append("</strong><br>");

		// The failure section appears only when the run manager holds a failure text.
		if (!StringUtils.isEmpty(runManager.getFailure())) {
			notifyMsg.append("<hr width='100%'>");
			notifyMsg.append("<strong style='color: var(--nw-color-danger)'>").append(runManager.getFailure())
					.append("</strong>");
		}

		// Sums the exported rows of the primary tables only; e.g. outputs with 100 and 25 rows
		// give 125, and no primary tables give 0.
		int exportedRows = 0;
		final List<TableData> driverTableData = driver.getPrimaryTableData();

		if (!CollectionUtils.isEmpty(driverTableData)) {
			for (TableData aPrimaryTable : driverTableData) {
				exportedRows = aPrimaryTable.output.getExportRows() + exportedRows;
			}
		}
		notifyMsg.append("<hr width='100%'>").append("Total Rows Exported: ").append(exportedRows).append("<br>");
		return notifyMsg.toString();
	}

	/**
	 * Gets the Data Export results for a Data Export batch job.
	 */
	public static DataExportBatchJobResults getResults(final DataExportDriver driver) {
		final String lifecycle = driver.getExportLifecycle();
		final String zone = driver.getExportZone();
		final String tenant = driver.getExportTenant();
		// The export id comes from the job details' nwId and defaults to "No Id".
		final String exportId = DataUtils.getDocString(driver.jobDetails, "nwId", "No Id");

		final DataExportBatchJobResults batchResults = new DataExportBatchJobResults(
				driver.getExportObject().getExportName(), lifecycle, zone, tenant, exportId, driver.runId);

		batchResults.setNotification(getNotification(driver));
		// Only SUCCESS maps to a success notification status and TERMINATED to a warning; every
		// other status, PROCESSING included, is reported as failed.
		batchResults.setNotificationStatus(driver.getStatus().toNotificationStatus());

		return batchResults;
	}

	/**
	 * Returns provided Name and FieldName concatenated
	 */
	static String createConcatenatedDetailKeyName(final String detailTableName, final String fieldToSearchFor) {
		// Detail keys use '_' while join keys use '$'; e.g. Line and qty give Line_qty.
		return detailTableName + "_" + fieldToSearchFor;
	}

	/**
	 * Returns provided joinTableName and fieldToSearchFor concatenated using a
	 * defined delimiter.
	 */
	static String createConcatenatedJoinKeyName(final String joinTableName, final String fieldToSearchFor) {
		// E.g. Order and nwId give Order$nwId, the key form that sub-table export reads in join
		// mode.
		return joinTableName + "$" + fieldToSearchFor;
	}

	static BdmProcessor getBdm(final NwContext ctx, final String table) throws NwSysDataExportException {
		try {
			// Any NwException is rethrown as a BDM_ERROR that names the table.
			return BdmProcessor.createBdmProcessor(ctx, table);
		} catch (NwException ex) {
			throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.BDM_ERROR, table);
		}
	}

	static void callLogicBlock(final NwContext nwCtx, final String lbName, final String lbTable, final Document doc)
			throws NwSysDataExportException {
		try {
			final LogicBlockOutput output = CallIntegrationLogicBlock.callLogicBlock(nwCtx, lbName, lbTable, doc,
					IntegrationMode.EXPORT);
			// An unsuccessful logic block output is raised as LB_HAS_ERRORS with the block's error
			// messages; an NwException from the call becomes LB_FAILURE.
			if (!output.isSuccess()) {
				throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.LB_HAS_ERRORS, lbName,
						output.getErrorMessages().toString());
			}
		} catch (NwException ex) {
			throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.LB_FAILURE, lbName);
		}
	}

}
