/*
 * Validates a manual table-level export request before it runs, throwing a data export exception
 * with a specific error code at the first rule that fails. The entry method checks the request
 * itself, then any post-export field updates, then the primary table's type, tenant and export
 * language. The update checks resolve each target table, and for tables the current tenant does
 * not fully own they compare the requested fields against the base tenant's copy of the table.
 */
package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.CANNOT_EXPORT_FROM_DIFFERENT_TENANT;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.CANNOT_FIND_TABLE_TO_UPDATE_ON;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.CANNOT_UPDATE_BY_RECORD_JOIN_OR_SUB;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.CANNOT_UPDATE_UNOWNED_FIELD;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.DATA_ITEM_NOT_DATE_TIME;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.DATA_ITEM_NOT_ON_TABLE;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.EXPORT_OBJECT_IS_NULL;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.INVALID_TABLE_TYPE;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.MUST_PROVIDE_TABLE_FOR_HD_UPDATE;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.PROVIDED_UNSUPPORTED_LANGUAGE;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * This class contains all the business validations necessary to complete a
 * table level, manual data export.
 *
 */
class DataExportValidations {
  /**
   * Fields that may be updated even when the base tenant's version of the table defines them; any
   * other base-defined field is rejected in verifyBaseTableOwnership.
   */
  private static final Set<String> acceptableFieldsForUpdate = Set.of("ACHTransactionStatus");
  private static final Map.Entry<String, BdmType> EXPORT_TABLE_ENTRY = Map.entry("TableSchemas", BdmType.TENANTCORE);

  /**
   * Holds only static checks; the throwing constructor also blocks reflective instantiation.
   */
  private DataExportValidations() {
    throw new AssertionError("Can not instantiate.");
  }

  static void dataExportValidations(NwContext nwCtx, BdmProcessor primaryBdm, DataExportObject exportObject)
      throws NwException {
    // Must come before updateRecordValidations, which reads the export-by-field list from this
    // object straight away.
    if (exportObject == null) {
      throw new NwSysDataExportException(EXPORT_OBJECT_IS_NULL);
    }

    updateRecordValidations(nwCtx, primaryBdm, exportObject);

    // Only main, header-detail or join tables can be exported; this runs after the update checks
    // have already passed.
    if (!primaryBdm.getIsMain() && !primaryBdm.getHeaderDetail() && !primaryBdm.isJoin()) {
      throw new NwSysDataExportException(INVALID_TABLE_TYPE, exportObject.getTableSchema());
    }

    if (!StringUtils.equals(nwCtx.getTenant(), exportObject.getTenantStripe())) {
      throw new NwSysDataExportException(CANNOT_EXPORT_FROM_DIFFERENT_TENANT);
    }

    List<String> supportedLanguages = nwCtx.getTenantData().getSupportedLanguageTags();
    String desiredExportLanguage = exportObject.getExportLangauge();

    // A null or empty language skips the check; a set language must exactly match one of the
    // tenant's supported tags.
    if (!StringUtils.isEmpty(desiredExportLanguage) && !supportedLanguages.contains(desiredExportLanguage)) {
      throw new NwSysDataExportException(PROVIDED_UNSUPPORTED_LANGUAGE);
    }
  }

  /**
   * Runs only when the request lists field updates. Tables are resolved and type-checked first, so
   * the ownership and dictionary checks see only main, non-join tables.
   */
  private static void updateRecordValidations(NwContext nwCtx, BdmProcessor tableBdm,
      DataExportObject mainExportObject) throws NwException {
    List<ExportByFieldObject> fieldUpdateList = mainExportObject.getExportByField();

    if (CollectionUtils.isEmpty(fieldUpdateList)) {
      return;
    }

    Set<String> tablesToUpdate = getTablesToProcess(fieldUpdateList, nwCtx, tableBdm);

    updateBaseRecordValidations(nwCtx, tablesToUpdate, mainExportObject);

    dataItemsOnTableValidation(nwCtx, fieldUpdateList, tableBdm.getbdmName());
  }

  /**
   * Resolves each entry's target table, with an empty target defaulting to the primary table, and
   * returns the distinct names. With primary table Invoices and targets '', 'Orders' and 'Orders',
   * the result is {Invoices, Orders}, so each table is ownership-checked once.
   */
  private static Set<String> getTablesToProcess(List<ExportByFieldObject> fieldUpdateList, NwContext contextToVerifyWith,
      BdmProcessor primaryBdm) throws NwException {
    Set<String> tableNameSet = new HashSet<>();

    for (ExportByFieldObject fieldUpdateObject : fieldUpdateList) {
      String tableToUpdateOn = fieldUpdateObject.getTableToUpdateOn();

      if (StringUtils.isEmpty(tableToUpdateOn)) {
        // A header-detail primary table cannot serve as the default target, so such entries must
        // name their table.
        if (primaryBdm.getHeaderDetail()) {
          throw new NwSysDataExportException(MUST_PROVIDE_TABLE_FOR_HD_UPDATE);
        }

        tableToUpdateOn = primaryBdm.getbdmName();
      }

      BdmProcessor currentBDMToVerify = BdmProcessor.createBdmProcessor(contextToVerifyWith, tableToUpdateOn);

      // Every target must itself be a main, non-join table; the first one that is not aborts the
      // whole validation.
      if (!currentBDMToVerify.isJoin() && currentBDMToVerify.getIsMain()) {
        tableNameSet.add(tableToUpdateOn);
      } else {
        throw new NwSysDataExportException(CANNOT_UPDATE_BY_RECORD_JOIN_OR_SUB);
      }
    }

    return tableNameSet;
  }

  /**
   * Resolves each entry's table as getTablesToProcess does, using defaultTable for an empty
   * target. The field must be in that table's dictionary, and a current-time field must have type
   * 'DateTime'.
   */
  private static void dataItemsOnTableValidation(NwContext bdmContext, List<ExportByFieldObject> fieldUpdateList,
      String defaultTable) throws NwException {
    for (ExportByFieldObject fieldObject : fieldUpdateList) {
      String tableName = fieldObject.getTableToUpdateOn();
      String dataItemName = fieldObject.getSuccessFieldToUpdate();
      BdmProcessor bdmToValidate;

      if (StringUtils.isEmpty(tableName)) {
        bdmToValidate = BdmProcessor.createBdmProcessor(bdmContext, defaultTable);
      } else {
        bdmToValidate = BdmProcessor.createBdmProcessor(bdmContext, tableName);
      }

      Map<String, DataDictBuilder> dataItemsToCheck = bdmToValidate.getDictItems();

      if (!dataItemsToCheck.containsKey(dataItemName)) {
        throw new NwSysDataExportException(DATA_ITEM_NOT_ON_TABLE);
      }

      boolean useCurrentTime = fieldObject.isUseCurrentTime();

      if (useCurrentTime) {
        DataDictBuilder currentDataItem = dataItemsToCheck.get(dataItemName);

        if (!StringUtils.equals(currentDataItem.getType(), "DateTime")) {
          throw new NwSysDataExportException(DATA_ITEM_NOT_DATE_TIME);
        }
      }
    }
  }

  private static void updateBaseRecordValidations(NwContext nwCtx, Set<String> tablesToVerify,
      DataExportObject exportObject) throws NwException {
    for (String tableToVerify : tablesToVerify) {
      if (verifyOwnership(nwCtx, tableToVerify)) {
        verifyBaseTableOwnership(nwCtx, tableToVerify, exportObject);
      }
    }
  }

  /**
   * Reads the first table-schema record whose TableSchema matches the name. Returns true when
   * either its tenant stripe or sparse owner differs from the caller's tenant, so only a table
   * with both equal to the caller's tenant skips the base check. The result set and connection
   * close either way.
   */
  private static boolean verifyOwnership(NwContext nwCtx, String currentTable) throws NwException {
    try (NwDbConnection connect = NwDbConnection.getConnection(nwCtx, BdmType.TENANTCORE);
        NwDbQueryResultSet query = new NwDbQueryStatementLowLevelBuilder(nwCtx, EXPORT_TABLE_ENTRY).setStreamMode(true)
            .setFieldTypeMap(Map.of("TableSchema", NwDataFieldType.TEXT))
            .setFilterCriteria(new Document("TableSchema", currentTable)).build().execute(connect)) {
      if (!query.hasNext()) {
        throw new NwSysDataExportException(CANNOT_FIND_TABLE_TO_UPDATE_ON);
      }

      Document currentDoc = query.next();
      String tenantStripe = currentDoc.getString("nwTenantStripe");
      String sparseOwner = currentDoc.getString("znwSparseOwner");
      String contextTenant = nwCtx.getTenant();

      return !StringUtils.equals(tenantStripe, contextTenant) || !StringUtils.equals(sparseOwner, contextTenant);
    }
  }

  /**
   * Builds a temporary context for the base tenant in the same zone and base lifecycle, then reads
   * the table's dictionary there. Any update on this table whose field the base table defines is
   * rejected unless it is allowed. The context is closed when the check ends.
   */
  private static void verifyBaseTableOwnership(NwContext nwCtx, String currentTable, DataExportObject exportObject)
      throws NwException {
    try (NwContext baseCtx = new NwUserContextBuilder(nwCtx.getUser()).setTenant(nwCtx.getBaseTenant())
        .setZone(nwCtx.getZone()).setLifecycle(nwCtx.getZoneData().getBaseLife()).build()) {
      BdmProcessor baseCtxTableProcessor = BdmProcessor.createBdmProcessor(baseCtx, currentTable);
      Map<String, DataDictBuilder> dataItemMap = baseCtxTableProcessor.getDictItems();

      for (ExportByFieldObject valueToUpdate : exportObject.getExportByField()) {
        String fieldToUpdate = valueToUpdate.getSuccessFieldToUpdate();
        // An entry with no target table is treated as belonging to the export's table schema.
        if (!StringUtils.equals(StringUtils.defaultIfEmpty(valueToUpdate.getTableToUpdateOn(), exportObject.getTableSchema()),
            currentTable)) {
          continue; // a field of another table
        }

        // 'ACHTransactionStatus' passes even when the base table defines it. Any other
        // base-defined field throws, while fields absent from the base table pass.
        if (!acceptableFieldsForUpdate.contains(fieldToUpdate) && dataItemMap.containsKey(fieldToUpdate)) {
          throw new NwSysDataExportException(CANNOT_UPDATE_UNOWNED_FIELD);
        }
      }
    }
  }
}
