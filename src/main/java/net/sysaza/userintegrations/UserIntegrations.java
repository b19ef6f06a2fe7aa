/*
 * Runs the PROCESS_USER_INTEGRATIONS system method. From an input document carrying a run number
 * and a status, it streams every UserIntegration record with both values, ordered by user name,
 * and turns each into a new user. For each record the steps are the existence check, insertion via
 * UserModifierHandler.insertUser, marking the record PROC, then updateUserRecord for roles, zones
 * and activation. An exception at any step ends the loop, so later records in the same run stay
 * unprocessed.
 */
package net.sysaza.userintegrations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.LogicBlockDataUtils;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.utilities.exceptions.NwSysUserIntegrationException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class UserIntegrations implements SystemLibraryMethod {

    /**
     * Types for the filter and sort keys of the integration query, matching the annotations on
     * UserIntegrationObject.
     */
    private static final Map<String, NwDataFieldType> integrationFieldTypes = Map.of(
            "ImportRunNumber", NwDataFieldType.NUMBER,
            "UserName", NwDataFieldType.TEXT,
            "IntegrationStatus", NwDataFieldType.TEXT
    );

    @Override
    public Collection<MethodType> getTypes() {
        List<MethodType> result = new ArrayList<>(1);
        result.add(MethodType.PROCESS_USER_INTEGRATIONS);
        return result;
    }

    @Override
    public Document execute(MethodType type, NwContext nwCtx, Document inDoc) throws NwException {
        executeUserIntegration(nwCtx, inDoc);
        // The input is returned as received; all results go to the database.
        return inDoc;
    }

    public static void executeUserIntegration(NwContext nwCtx, Document receivedDocument) throws NwException {
        // Read untyped and converted later by getSafeInteger; only a missing or null value is
        // rejected here.
        Object importRunNumberRaw = receivedDocument.get(UserIntegrationsUtilities.IMPORT_RUN_NUMBER);

        if (importRunNumberRaw == null) {
            //Cancel Method - Run Number Value Missing
            throw new NwSysUserIntegrationException(NwSysUserIntegrationException.ErrorCode.RUN_NUMBER_MISSING);
        }

        String integrationStatus = receivedDocument.getString(UserIntegrationsUtilities.INTEGRATION_STATUS);

        // Status must be non-empty and not PROC: NEW passes, while null, empty or PROC throw. ERR
        // also passes, so a run with status ERR selects the records that failed earlier.
        if (!StringUtils.isEmpty(integrationStatus) && !StringUtils.equals("PROC", integrationStatus)) {
            // Main Logic Below
            Integer importRunNumber = LogicBlockDataUtils.getSafeInteger(importRunNumberRaw);
            Document filterDocument = new Document("ImportRunNumber", importRunNumber);
            filterDocument.put("IntegrationStatus", integrationStatus);

            // This connection serves only the streaming query; updateIntegrationRecord and
            // updateUserRecord open connections of their own.
            try (NwDbConnection integrationConnect = NwDbConnection.getConnection(nwCtx, BdmType.TENANT)) {
                try (NwDbQueryResultSet integrationQuery =
                             new NwDbQueryStatementLowLevelBuilder(nwCtx, Map.entry("UserIntegration", BdmType.TENANT))
                                     .setFilterCriteria(filterDocument)
                                     .setSortOrder(List.of(UserIntegrationsUtilities.USER_NAME))
                                     .setFieldTypeMap(integrationFieldTypes)
                                     .setStreamMode(true)
                                     .build()
                                     .execute(integrationConnect)) {

                    while (integrationQuery.hasNext()) {
                        Document currentIntegrationRecord = integrationQuery.next();
                        UserIntegrationObject currentUserIntegrationObject =
                                UserIntegrationObject.createUserIntegrationObject(nwCtx, currentIntegrationRecord);

                        // Must run before insertUser, because it marks the record ERR and throws
                        // if the name, exact or lowercased, is already in znwUsers.
                        UserIntegrationsUtilities.userExistenceCheck(nwCtx, currentUserIntegrationObject);

                        Document userDoc = UserIntegrationsUtilities.createUserDoc(currentUserIntegrationObject);
                        UserModifierHandler userUpdater = new UserModifierHandler(nwCtx, currentUserIntegrationObject);
                        // After this insert the record is marked PROC before updateUserRecord
                        // runs. That method sets ERR if the user cannot be found or activation
                        // fails, and writes PROC again at its end.
                        userUpdater.insertUser(userDoc);
                        //Update Integration Record after User Override
                        UserIntegrationsUtilities.updateIntegrationRecord(nwCtx, currentUserIntegrationObject, "PROC");

                        //Post User Override Fields (Roles, Zones, Activate User)
                        userUpdater.updateUserRecord();
                    }
                }
            }

        } else {
            // Reached for a null, empty or PROC status, before any database access.
            throw new NwSysUserIntegrationException(NwSysUserIntegrationException.ErrorCode.INCORRECT_INTEGRATION_STATUS);
        }
    }
}
