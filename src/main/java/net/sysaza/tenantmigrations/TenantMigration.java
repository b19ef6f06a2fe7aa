package net.sysaza.tenantmigrations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataaccess.LookupProcessor;
import net.sysaza.dataaccess.referentialintegrity.RefIntegrityClean;
import net.sysaza.dataaccess.utilities.OMMap;
import net.sysaza.dataaccess.utilities.OMObject;
import net.sysaza.generationhandler.GenerationBatchService;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbInsertResult;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.NwDbUpdateResult;
import net.sysaza.nwdb.nwdbimpl.NwDbInsertStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.nwdb.utilities.TableSchemaDDLSync;
import net.sysaza.tenantmigrations.batch.TenantMigrationBatchJob;
import net.sysaza.tenantmigrations.batch.TenantMigrationBatchJobParameters;
import net.sysaza.tenantmigrations.batch.TenantMigrationBatchJobResults;
import net.sysaza.tenantmigrations.batch.TenantMigrationQuery;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Copies every transferable sparse table's records from one zone, tenant and lifecycle to another,
 * one record at a time. It records successes, warnings and failures, and queues generation for
 * copied applications and logic blocks.
 */
public final class TenantMigration {

  /** keys in this Map should match the filter fields used in processTable */
  private static final Map<String, NwDataFieldType> QUERY_FIELD_TYPE_MAP =
      Map.of("nwTenantStripe", NwDataFieldType.TEXT, "Lifecycle", NwDataFieldType.TEXT);

  private final TenantMigrationsObject migrationObject;

  private NwContext fromCtx = null;

  private NwContext toCtx = null;

  private TenantMigrationStatus migrationStatus = TenantMigrationStatus.UNINITIALIZED;

  private TenantMigrationBatchJob batchJob = null;

  private BatchJobContext jobContext = null;

  private NwException thrownException = null;

  /**
   * Filled only by committed, non-draft copies. Queued for generation only after the final commit.
   */
  private Set<String> logicBlocksToGen = new HashSet<>();

  private Set<String> applicationsToGen = new HashSet<>();

  public TenantMigration(TenantMigrationsObject migrationObject) {
    this.migrationObject = migrationObject;
  }

  /**
   * Loads the migration record named by the job parameters. Both tenants are set to the current
   * context's tenant, so a batch migration moves data only between zones and lifecycles of one
   * tenant.
   */
  public TenantMigration(TenantMigrationBatchJob batchJob, NwContext nwCtx) throws NwException {
    this.batchJob = batchJob;
    this.jobContext = batchJob.getJobContext();
    TenantMigrationBatchJobParameters jobDetails =
        (TenantMigrationBatchJobParameters) this.jobContext.getParameters();

    if (jobDetails == null) {
      throw new TenantMigrationException(TenantMigrationException.ErrorCode.NO_JOB_DETAILS);
    }

    String migrationNwId = jobDetails.getNwId();

    Document currentTenantMigration = TenantMigrationQuery.queryTenantMigrationRecord(nwCtx,
        migrationNwId);

    this.migrationObject =
        NwDataUtils.documentToObject(
            TenantMigrationsObject.class, currentTenantMigration);
    this.migrationObject.setFromTenant(nwCtx.getTenant());
    this.migrationObject.setToTenant(nwCtx.getTenant());
  }

  public void executeMigration(NwContext contextIn) throws NwException {
    updateJobProgress("Tenant Migration initialized...");

    // A stop requested before the start returns before either zone is touched.
    if (checkUserTermination()) {
      return;
    }

    // cannot perform tenant migration if to and from zones are equal.
    if (StringUtils.equals(migrationObject.getToZone(), migrationObject.getFromZone())) {
      // Checked before any context is opened, so nothing is read or written.
      throw new TenantMigrationException(
          TenantMigrationException.ErrorCode.MATCHING_TO_AND_FROM_ZONES);
    }

    // Both contexts close when this block ends, even on an exception. After that, fromCtx and
    // toCtx refer to closed contexts.
    try (NwContext tmpFromCtx =
            new NwUserContextBuilder(contextIn.getUser())
                .setZone(migrationObject.getFromZone())
                .setTenant(migrationObject.getFromTenant())
                .setLifecycle(migrationObject.getFromLife())
                .setCacheMode(false)
                .build();
        NwContext tmpToCtx =
            new NwUserContextBuilder(contextIn.getUser())
                .setZone(migrationObject.getToZone())
                .setTenant(migrationObject.getToTenant())
                .setLifecycle(migrationObject.getToLife())
                .setCacheMode(false)
                .build()) {
      this.toCtx = tmpToCtx;
      this.fromCtx = tmpFromCtx;

      // The table list is read through the caller's context, not the source or target.
      Set<String> sparseTables = LookupProcessor.getLookupKeys(contextIn, "SparseTables");

      // Stays INITIALIZED if an exception escapes below; toStatus reports that as FAILED.
      this.migrationStatus = TenantMigrationStatus.INITIALIZED;

      // process all rows in each sparse table
      for (String sparseTable : sparseTables) {

        // skip tables without an OM entry
        if (!OMMap.hasEntry(sparseTable)) {
          continue;
        }
        OMObject sparseObject = OMMap.getOMObject(sparseTable);
        // only transferable tables are copied
        if (sparseObject.isTransferable(sparseTable)) {
          processTable(contextIn, sparseTable, sparseObject);

          // Termination is checked only between tables. After a break, the integrity clean, commit
          // and generation below still run on the records already copied.
          if (checkUserTermination()) {
            break;
          }
        }
      }
      // Runs in draft mode as well.
      new RefIntegrityClean(this.toCtx).execute();
      if (!migrationObject.isDraftMode()) {
        this.toCtx.commit();
        // Generation is queued only after the target commit, and never in draft mode.
        generateAssets(this.toCtx);
      }
      // modify the migration status to the correct representation
      if (this.migrationStatus != TenantMigrationStatus.TERMINATED) {
        // A termination keeps TERMINATED; otherwise the result comes from the recorded failures
        // and warnings.
        determineInternalMigrationStatus();
      }
    }

    updateJobProgress("Tenant Migration has completed.");
  }

  /**
   * Process all records of a single table.
   * @param nwCtx              the context
   * @param table              the table name
   * @param object             The OMObject, which should be a sparse table
   * @throws NwException e     if anything goes wrong
   */
  private void processTable(NwContext nwCtx, String table, OMObject object)
      throws NwException {

    // Every filter key must have an entry in QUERY_FIELD_TYPE_MAP.
    Document query = new Document("nwTenantStripe", fromCtx.getTenant());

    if (object.hasLifecycles()) {
      // Only lifecycle tables are filtered by the source lifecycle.
      query.put("Lifecycle", migrationObject.getFromLife());
    } else if (!migrationObject.isIncludeNonLifecycleObjects()
        && !StringUtils.equals(table, "WorkflowDetail")) {
      // If the user does not want to process non-life records then skip.
      // WorkflowDetail has no lifecycle code but is always processed.
      return;
    }

    long recordsToProcess;
    long recordsProcessed = 0;

    try (NwDbConnection conn =
             NwDbConnection.getConnection(fromCtx, object.getBdmType());
        NwDbQueryResultSet resultSet =
            new NwDbQueryStatementLowLevelBuilder(fromCtx, OMMap.getTableEntry(table))
                .setFilterCriteria(query)
                .setFieldTypeMap(QUERY_FIELD_TYPE_MAP)
                .setStreamMode(true)
                .build()
                .execute(conn)) {
      // The total is used only in the progress text.
      recordsToProcess = resultSet.getTotalRecordCount();

      // copy each record to the target system
      while (resultSet.hasNext()) {
        boolean success = processSingleObject(nwCtx, resultSet.next(), table, object);

        // processSingleObject also returns true when the copy threw, so those records count as
        // processed.
        if (success) {
          recordsProcessed++;
        }

        // For batch processing, periodically update the progress message
        if (recordsProcessed % 10 == 0) {
          updateJobProgress(String.format("%s: %s of %s records processed",
              table, recordsProcessed, recordsToProcess));
        }
      }
    }
  }

  /**
   * Process a single object of a table
   * @param nwCtx             the context
   * @param objectDoc         The object to be processed
   * @param tableName         The name of the table this object is from
   * @param object            The OMObject for this table
   * @return                  true if copied, or if the copy threw an exception
   */
  private boolean processSingleObject(NwContext nwCtx, Document objectDoc, String tableName, OMObject object) {
    // Returns false only when neither update nor insert changed a row. A thrown NwException is
    // recorded as a failure, yet true is returned.
    try {
      if (copySingleRecord(objectDoc, tableName, object)) {
        migrationObject.addValueToSuccesses(
            "Success on record "
                + object.buildKey(objectDoc)
                + " in table "
                + tableName);
        return true;
      } else {
        migrationObject.addValueToFailures(
            "The record "
                + object.buildKey(objectDoc)
                + " failed to be inserted into table "
                + tableName
                + " with the exception of: "
                + TenantMigrationException.ErrorCode.RECORD_FAILED_TO_INSERT.getErrorMessage(
                nwCtx.getLocale()));
      }
    } catch (NwException ex) {
      migrationObject.addValueToFailures(
          "The record "
              + object.buildKey(objectDoc)
              +
              " failed to be inserted into table "
              + tableName
              + " with the exception of: "
              + ex.getMessage());
      return true;
    }
    return false;
  }

  /**
   * Copy a single record to the target tenant/lifecycle
   * @param objectDoc  The original object to copy
   * @param table      The table this object is from
   * @param object     The OMObject for this table
   * @return           True if copy succeeds
   * @throws NwException e
   */
  private boolean copySingleRecord(Document objectDoc, String table, OMObject object)
      throws NwException {
    // Each record gets its own target connection and its own commit or rollback.
    try (NwDbConnection conn = NwDbConnection.getConnection(toCtx, object.getBdmType())) {
      // patch this object with the target lifecycle

      if (object.hasLifecycles()) {
        // The document is changed in place before buildQuery, so the match key uses the target
        // lifecycle.
        objectDoc.put("Lifecycle", migrationObject.getToLife());
      }
      Document query = object.buildQuery(objectDoc);

      // The source nwId is kept so the insert reuses it and the generation lists refer to it.
      String oldNwId = objectDoc.getString("nwId");

      NwDbUpdateResult updateResult = // update the document with the full document
          new NwDbUpdateStatementLowLevelBuilder(toCtx, OMMap.getTableEntry(table), objectDoc)
              .setPatchMode(false)
              .setFilterCriteriaAndFieldMap(query, createQueryMap(query))
              .build()
              .execute(conn);

      // Any count other than exactly one, including several matches, falls through to the insert.
      if (updateResult.getNumberOfRecordsUpdated() == 1) {
        // if success, commit unless in draft mode, update list to generate, and return true
        if (!migrationObject.isDraftMode()) {
          // In draft mode nothing is committed here, and DDL and generation are skipped, yet the
          // record still counts as a success.
          conn.commit();
          // Runs after the commit and opens its own target connection.
          tableProcessing(object, objectDoc, table);
          addToGenerationList(oldNwId, table);
        }
        return true;
      }

      // if update is not successful, attempt an insert
      NwDbInsertResult insertResult =
          new NwDbInsertStatementLowLevelBuilder(toCtx, OMMap.getTableEntry(table), objectDoc)
              .setNwId(oldNwId)
              .build()
              .execute(conn);

      if (insertResult.getNumberOfRecordsInserted() == 1) {
        // if success, commit unless in draft mode, update list to generate, and return true
        if (!migrationObject.isDraftMode()) {
          conn.commit();
          tableProcessing(object, objectDoc, table);
          addToGenerationList(oldNwId, table);
        }
        return true;
      }
      // we did not update or insert anything, rollback the connection
      conn.rollback();
    }
    // Reached only when neither the update nor the insert wrote a row.
    return false;
  }

  /**
   * Process copies of certain tables.
   * @param object  The OMObject for this table
   * @param copyDoc The copy of the original
   * @param table   The table this is for
   * @throws NwException e
   *
   */
  private void tableProcessing(OMObject object, Document copyDoc, String table) throws NwException {
    NwTableType tableType = NwTableType.getEnum(copyDoc.getString("TableSchemaType"));
    // check to see if we are dealing a physical table
    if (StringUtils.equals(table, "TableSchemas")
        && tableType != null
        && tableType.isPersisted()) {
      // NateTransactions is skipped
      if (!StringUtils.equals(copyDoc.getString("TableSchema"), "NateTransactions")) {
        // Creation and index refresh are tried separately. A failure in either is only a warning,
        // so the record still counts as a success. The migration is then reported as succeeded
        // with errors.
        try (NwDbConnection toConn = NwDbConnection.getConnection(toCtx, object.getBdmType())) {
          // try creating the table first; failures are recorded as warnings.
          try {
            TableSchemaDDLSync.createTable(toCtx, copyDoc, toConn);
          } catch (NwException ex) {
            this.migrationObject.addValueToWarnings(
                "Table creation failed at the schema level for table - "
                    + copyDoc.getString("TableSchema")
                    + ". Be sure to create the table manually by saving the table record in Nextworld.");
          }

          // try refreshing the indexes as well
          try {
            TableSchemaDDLSync.refreshIndexes(toCtx, null, copyDoc, toConn, false);
          } catch (NwException ex) {
            this.migrationObject.addValueToWarnings(
                "Indices on the table - "
                    + copyDoc.getString("TableSchema")
                    + " - could not be refreshed."
                    + " Be sure to refresh the indices for this table manually.");
          }
        }
      }
    }
  }

  /**
   * Add the records who's settings affect their generation to the relative Generation Lists.
   * @param nwId the affected NwId
   * @param table the table they originate from
   */
  private void addToGenerationList(String nwId, String table) {
    // Only these two tables feed generation. The sets drop repeated ids.
    if (StringUtils.equals(table, "LogicBlocks")) {
      logicBlocksToGen.add(nwId);
    } else if (StringUtils.equals(table, "Applications")) {
      applicationsToGen.add(nwId);
    }
  }

  /**
   * Queues at most two batch jobs, one for each non-empty list.
   */
  private void generateAssets(NwContext toContext) throws NwException {
    if (!applicationsToGen.isEmpty()) {
      GenerationBatchService appGen = GenerationBatchService.getService();
      appGen.queueApplicationGenerationAllBatchJob(
          toContext, null, null, true, null, applicationsToGen);
    }

    if (!logicBlocksToGen.isEmpty()) {
      GenerationBatchService lbGen = GenerationBatchService.getService();
      lbGen.queueLogicBlockGenerationAllBatchJob(toContext, null, null, null, logicBlocksToGen);
    }
  }

  /**
   * Every filter field is typed TEXT, whatever its real type.
   */
  private static Map<String, NwDataFieldType> createQueryMap(Document query) {
    Map<String, NwDataFieldType> queryMap = new HashMap<>();

    for (String key : query.keySet()) {
      queryMap.put(key, NwDataFieldType.TEXT);
    }
    return queryMap;
  }

  /**
   * Notification and status reflect migrationStatus at call time, so call this after
   * executeMigration or setMigrationStatus.
   */
  public TenantMigrationBatchJobResults getResults() {
    TenantMigrationBatchJobResults batchResults =
        new TenantMigrationBatchJobResults(
            migrationObject.getWarnings(),
            migrationObject.getSuccesses(),
            migrationObject.getFailures(),
            migrationObject.getMigrationName());

    batchResults.setNotification(getNotification());
    batchResults.setNotificationStatus(toStatus(this.migrationStatus));
    return batchResults;
  }

  private void updateJobProgress(String updateMessage) {
    if (batchJob != null && jobContext != null) {
      jobContext.setProgress(updateMessage);
    }
  }

  /**
   * Marks the job STOPPED and the migration TERMINATED. Without a batch job it never reports
   * termination.
   */
  private boolean checkUserTermination() {
    if (batchJob != null && jobContext != null && !batchJob.checkJobContext()) {
      jobContext.setStatus(BatchJobStatus.STOPPED);
      migrationStatus = TenantMigrationStatus.TERMINATED;
      return true;
    }
    return false;
  }

  /**
   * Messages are joined with HTML breaks. The counts are of recorded messages, so one record can
   * appear in both the success and the warning count.
   */
  private String getNotification() {
    StringBuilder notifyMessage = new StringBuilder();

    if (migrationStatus == TenantMigrationStatus.FAILURE) {
      notifyMessage.append("Tenant Migration failed.").append("<br>");

      if (thrownException != null) {
        notifyMessage.append("Failed with the following error : " + thrownException.getMessage() + "<br>");
      }
    } else if (migrationStatus == TenantMigrationStatus.SUCCESS) {
      notifyMessage.append("Tenant Migration succeeded.").append("<br>");

    } else if (migrationStatus == TenantMigrationStatus.SUCCEEDED_WITH_ERRORS) {
      notifyMessage.append("Tenant Migration completed but failed to migrate every record successfully.").append("<br>");

    } else if (migrationStatus == TenantMigrationStatus.TERMINATED) {
      notifyMessage.append("Tenant Migration was terminated by a user.").append("<br>");

    } else {
      notifyMessage.append("Tenant Migration failed at a system level."
          + " Verify your setup and connection are correct. If this persists please contact your administrator.").append("<br>");
    }

    notifyMessage.append("Amount of record successes: " + migrationObject.getSuccesses().size() + "<br>" +
            "Amount of records with any warnings: " + migrationObject.getWarnings().size() + "<br>" +
            "Amount of records with any failures: " + migrationObject.getFailures().size());

    return notifyMessage.toString();
  }

  // Convert our migration status to a notification status.
  private static NotificationStatus toStatus(TenantMigrationStatus currentMigrationStatus) {
    // INITIALIZED and UNINITIALIZED fall through to FAILED.
    if (currentMigrationStatus == TenantMigrationStatus.TERMINATED
        || currentMigrationStatus == TenantMigrationStatus.SUCCEEDED_WITH_ERRORS) {
      return NotificationStatus.WARNING;
    } else
      return (currentMigrationStatus == TenantMigrationStatus.SUCCESS)
          ? NotificationStatus.SUCCESS
          : NotificationStatus.FAILED;
  }

  /** Determine what this migration was in comparison to what has been recorded. */
  private void determineInternalMigrationStatus() {
    // any failure or warning means not every record migrated cleanly.
    if (!migrationObject.getFailures().isEmpty() || !migrationObject.getWarnings().isEmpty()) {
      this.migrationStatus = TenantMigrationStatus.SUCCEEDED_WITH_ERRORS;
    } else {
      // If we have no failures/warnings, then we have been successful
      this.migrationStatus = TenantMigrationStatus.SUCCESS;
    }
  }

  /**
   * @return the migrationObject
   */
  public TenantMigrationsObject getMigrationObject() {
    return migrationObject;
  }

  /**
   * @return the migrationStatus
   */
  public TenantMigrationStatus getMigrationStatus() {
    return migrationStatus;
  }

  public void setMigrationStatus(TenantMigrationStatus newStatus) {
    this.migrationStatus = newStatus;
  }

  /**
   * @param newThrownException the thrownException to set
   */
  public void setThrownException(NwException newThrownException) {
    // The message is shown only when the status is FAILURE.
    this.thrownException = newThrownException;
  }
}
