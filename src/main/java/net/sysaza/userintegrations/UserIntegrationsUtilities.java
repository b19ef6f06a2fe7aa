/*
 * Shared helpers for the integration run. They build the insert document for a new user, check
 * whether a user name already exists in znwUsers on the CLOUDAUTH store, and write an integration
 * record's status back to UserIntegration on the TENANT store. Each database helper opens and
 * closes its own connection, so it never joins the caller's connection. updateIntegrationRecord
 * commits at once, so an ERR written just before an exception is thrown stays in place.
 */
package net.sysaza.userintegrations;

import java.util.Arrays;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.utilities.exceptions.NwSysUserIntegrationException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

@SuppressWarnings("CPD-START")
class UserIntegrationsUtilities {

    static final String IMPORT_RUN_NUMBER = "ImportRunNumber";
    static final String INTEGRATION_STATUS = "IntegrationStatus";
    static final String USER_NAME = "UserName";
    /**
     * Schema name passed to the logic blocks; the query entries write the same table name out
     * literally.
     */
    static final String USERS_TABLE = "znwUsers";

    private UserIntegrationsUtilities() {
    }

    /**
     * Same table and store as the query in UserIntegrations, so updates land on the records being
     * streamed.
     */
    private static final Map.Entry<String, BdmType> integrationTableEntry = Map.entry("UserIntegration", BdmType.TENANT);
    private static final Map<String, NwDataFieldType> userFieldTypes = Map.of(
            "UserName", NwDataFieldType.TEXT
    );

    /**
     * Copies seven fields, nulls included. Roles, zones and activation are left out here and
     * applied by UserModifierHandler.updateUserRecord after the insert.
     */
    static Document createUserDoc(UserIntegrationObject currentIntegrationRecord) {
        Document userToBeInserted = new Document();

        //User Override Fields
        userToBeInserted.put("DefaultZone", currentIntegrationRecord.getDefaultZone());
        userToBeInserted.put("DefaultLifecycle", currentIntegrationRecord.getDefaultLifecycle());
        userToBeInserted.put("TwoFactorAuth", currentIntegrationRecord.isTwoFactorAuth());
        userToBeInserted.put("UserName", currentIntegrationRecord.getUserName());

        //User Integration Fields
        userToBeInserted.put("EmailAddress", currentIntegrationRecord.getEmailAddress());
        userToBeInserted.put("FirstName", currentIntegrationRecord.getFirstName());
        userToBeInserted.put("LastName", currentIntegrationRecord.getLastName());

        return userToBeInserted;
    }

    @SuppressWarnings("CPD-END")
    static void userExistenceCheck(NwContext nwCtx, UserIntegrationObject currentIntegrationRecord)
            throws NwException {
        String integrationRecordUserName = currentIntegrationRecord.getUserName();
        // ERR is committed before throwing, so the record shows the failure even though the
        // exception ends the whole run.
        if (userExists(nwCtx, integrationRecordUserName)) {
            updateIntegrationRecord(nwCtx, currentIntegrationRecord, "ERR");
            throw new NwSysUserIntegrationException(NwSysUserIntegrationException.ErrorCode.USER_NAME_EXISTS,
                    integrationRecordUserName);
        }
    }

    @SuppressWarnings("CPD-START")
    private static boolean userExists(
            NwContext nwCtx,
            String userName
    ) throws NwException {

        try (NwDbConnection userConnection = NwDbConnection.getConnection(nwCtx, BdmType.CLOUDAUTH)) {
            // Matches the name as given or fully lowercased: for JSmith, a stored JSmith or jsmith
            // counts, but JSMITH does not. A null name fails at toLowerCase before any query runs.
            // Paging to one row is enough because only presence is tested.
            try (NwDbQueryResultSet userResults =
                         new NwDbQueryStatementLowLevelBuilder(nwCtx, Map.entry("znwUsers", BdmType.CLOUDAUTH))
                                 .setFilterCriteria(
                                         new Document("$or", Arrays.asList(
                                                 new Document(USER_NAME, userName),
                                                 new Document(USER_NAME, userName.toLowerCase()))
                                         ))
                                 .setFieldTypeMap(userFieldTypes)
                                 .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                                 .build()
                                 .execute(userConnection)) {

                if (userResults.hasNext()) {
                    return true;
                }
            }
        }

        return false;
    }
    @SuppressWarnings("CPD-END")

    static void updateIntegrationRecord(NwContext nwCtx, UserIntegrationObject currentIntegrationRecord, String status)
            throws NwException {
        // Mutates the caller's object, so any later write of it carries this status too.
        currentIntegrationRecord.setIntegrationStatus(status);
        Document integrationRecordDoc = UserIntegrationObject.createUserIntegrationDocument(currentIntegrationRecord);
        try (NwDbConnection integrationConnection = NwDbConnection.getConnection(nwCtx, BdmType.TENANT)) {
            new NwDbUpdateStatementLowLevelBuilder(nwCtx, integrationTableEntry, integrationRecordDoc)
                    .setNwIdFilterCriteria(currentIntegrationRecord.getIntegrationObjectNwId())
                    .build()
                    .execute(integrationConnection);
            // Committed on every call, independent of any other connection open in the caller.
            integrationConnection.commit();
        }
    }
}
