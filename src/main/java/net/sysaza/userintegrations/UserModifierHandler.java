/*
 * Applies one integration record to the user store in two phases. insertUser runs the UserOverride
 * logic block in create mode on the document from createUserDoc. updateUserRecord then reads that
 * user back from znwUsers and replaces AssignedRoles and AllowedZones from the record's slots when
 * any are filled. It saves the user if either list changed, runs the ActivateUser logic block when
 * the record asks for it, and marks the record PROC. Each failure caught or detected here first
 * marks the integration record ERR and then throws NwSysUserIntegrationException. An instance is
 * bound to one context and one record, and the caller creates one per record.
 */
package net.sysaza.userintegrations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.utilities.exceptions.NwSysUserIntegrationException;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.logicblocks.lbcaller.LogicBlockService;
import net.sysaza.logicblocks.lbcaller.LogicBlockServiceOptions;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

class UserModifierHandler {
    private final NwContext nwCtx;
    private final UserIntegrationObject userIntegrationObject;

    UserModifierHandler(NwContext nwCtx, UserIntegrationObject userIntegrationObject) {
        this.nwCtx = nwCtx;
        this.userIntegrationObject = userIntegrationObject;
    }

    private static final Map<String, NwDataFieldType> userFieldTypes = Map.of(
            "UserName", NwDataFieldType.TEXT
    );
    /**
     * Used for the save; the lookup builds an equal entry inline.
     */
    private static final Map.Entry<String, BdmType> usersTableEntry = Map.entry("znwUsers", BdmType.CLOUDAUTH);

    void updateUserRecord() throws NwException {
        // One connection covers the lookup, save and commit; updateIntegrationRecord calls inside
        // this block still use their own TENANT connections.
        try (NwDbConnection newUserConnection = NwDbConnection.getConnection(nwCtx, BdmType.CLOUDAUTH)) {
            // Same exact-or-lowercase rule as userExists; getUserName must be non-null or
            // toLowerCase throws.
            try (NwDbQueryResultSet newUserResult =
                         new NwDbQueryStatementLowLevelBuilder(nwCtx, Map.entry("znwUsers", BdmType.CLOUDAUTH))
                                 .setFilterCriteria(
                                         new Document("$or",
                                                 Arrays.asList(
                                                         new Document(UserIntegrationsUtilities.USER_NAME, userIntegrationObject.getUserName().toLowerCase()),
                                                         new Document(UserIntegrationsUtilities.USER_NAME, userIntegrationObject.getUserName()))))
                                 .setFieldTypeMap(userFieldTypes)
                                 .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                                 .build()
                                 .execute(newUserConnection)) {
                if (!newUserResult.hasNext()) {
                    UserIntegrationsUtilities.updateIntegrationRecord(nwCtx, userIntegrationObject, "ERR");

                    throw new NwSysUserIntegrationException(NwSysUserIntegrationException.ErrorCode.NO_USER_FOUND,
                            userIntegrationObject.getUserName());
                }
                // Only the first row is used; no sort order is set, so if both spellings exist
                // either may be returned.
                Document inputUser = newUserResult.next();

                // Both results are stored before testing, so zones are applied even when roles
                // changed; a short-circuiting || on the calls themselves would skip the zone
                // update.
                boolean rolesChanged = updateUserRecordRoles(inputUser);
                boolean zonesChanged = updateUserRecordZones(inputUser);

                //Temporary Input Document Handling
                String inputUserNwId = inputUser.getString("nwId");
                if (rolesChanged || zonesChanged) {
                    new NwDbUpdateStatementLowLevelBuilder(nwCtx, usersTableEntry, inputUser)
                            .setNwIdFilterCriteria(inputUserNwId)
                            .build()
                            .execute(newUserConnection);
                    // Saved and committed only when roles or zones were set; otherwise the fetched
                    // row is left as is.
                    newUserConnection.commit();
                }
                // Puts back the nwId read before the save, so the document later given to
                // ActivateUser carries the id whatever the update step did to that key.
                inputUser.put("nwId", inputUserNwId);

                activateUser(inputUser);
                // PROC is written again at the end, after activation succeeded or was skipped.
                UserIntegrationsUtilities.updateIntegrationRecord(nwCtx, userIntegrationObject, "PROC");
            }
        }
    }

    /**
     * Any NwException from the logic block marks the record ERR and is rethrown, wrapped with the
     * original cause and the user name.
     */
    void insertUser(Document userToInsert) throws NwException {
        try {
            LogicBlockInput lbInput = new LogicBlockInputDefault.Builder()
                    .setInputRecordSchemaName(UserIntegrationsUtilities.USERS_TABLE)
                    .setInputRecordData(userToInsert)
                    .build();
            LogicBlockServiceOptions lbsOptions = new LogicBlockServiceOptions.Builder()
                    .setLogicBlockName("UserOverride")
                    .setLbMode("create")
                    .build();
            LogicBlockService.getService().execute(nwCtx, lbInput, lbsOptions);
        } catch (NwException ex) {
            UserIntegrationsUtilities.updateIntegrationRecord(nwCtx, userIntegrationObject, "ERR");
            throw new NwSysUserIntegrationException(ex, NwSysUserIntegrationException.ErrorCode.USER_OVERRIDE,
                    userIntegrationObject.getUserName());
        }
    }

    private void activateUser(Document userToActivate) throws NwException {
        if (userIntegrationObject.isActivateUser()) {
            try {
                // The document sent to ActivateUser holds Password as an explicit null key instead
                // of the value read from znwUsers.
                userToActivate.put("Password", null);
                LogicBlockInput lbInput = new LogicBlockInputDefault.Builder()
                        .setInputRecordSchemaName(UserIntegrationsUtilities.USERS_TABLE)
                        .setInputRecordData(userToActivate)
                        .build();
                // Only the logic block name is given here; unlike insertUser, no mode is set.
                LogicBlockServiceOptions lbsOptions = new LogicBlockServiceOptions("ActivateUser");
                LogicBlockService.getService().execute(nwCtx, lbInput, lbsOptions);
            } catch (NwException ex) {
                UserIntegrationsUtilities.updateIntegrationRecord(nwCtx, userIntegrationObject, "ERR");
                // The user name in the error comes from the fetched user row, not from the
                // integration record.
                throw new NwSysUserIntegrationException(ex, NwSysUserIntegrationException.ErrorCode.USER_ACTIVATE,
                        userToActivate.getString(UserIntegrationsUtilities.USER_NAME));
            }
        }
    }

    /**
     * Collects Role1 to Role10 in order, skips null or empty ones and wraps each as a Role
     * document; for Admin, empty, Viewer the result is two entries, Admin then Viewer. Any filled
     * slot replaces the stored AssignedRoles outright rather than merging, and duplicates are
     * kept. With no slot filled the user is left unchanged and false is returned.
     */
    private boolean updateUserRecordRoles(Document currentUserRecord) {

        List<String> assignedRoleStrings = new ArrayList<>(10);
        assignedRoleStrings.add(userIntegrationObject.getRole1());
        assignedRoleStrings.add(userIntegrationObject.getRole2());
        assignedRoleStrings.add(userIntegrationObject.getRole3());
        assignedRoleStrings.add(userIntegrationObject.getRole4());
        assignedRoleStrings.add(userIntegrationObject.getRole5());
        assignedRoleStrings.add(userIntegrationObject.getRole6());
        assignedRoleStrings.add(userIntegrationObject.getRole7());
        assignedRoleStrings.add(userIntegrationObject.getRole8());
        assignedRoleStrings.add(userIntegrationObject.getRole9());
        assignedRoleStrings.add(userIntegrationObject.getRole10());

        List<Document> assignedRoles = new ArrayList<>();
        for (String roleString : assignedRoleStrings) {
            if (StringUtils.isNotEmpty(roleString)) {
                assignedRoles.add(new Document("Role", roleString));
            }
        }
        if (!assignedRoles.isEmpty()) {
            currentUserRecord.put("AssignedRoles", assignedRoles);
        }

        return !assignedRoles.isEmpty();
    }

    /**
     * Same scheme for Zone1 to Zone5, writing Zone documents into AllowedZones; a single filled
     * slot such as Zone3 gives a one-entry list that replaces all zones the user had.
     */
    private boolean updateUserRecordZones(Document currentUserRecord) {

        List<String> assignedZoneStrings = new ArrayList<>(5);
        assignedZoneStrings.add(userIntegrationObject.getZone1());
        assignedZoneStrings.add(userIntegrationObject.getZone2());
        assignedZoneStrings.add(userIntegrationObject.getZone3());
        assignedZoneStrings.add(userIntegrationObject.getZone4());
        assignedZoneStrings.add(userIntegrationObject.getZone5());

        List<Document> assignedZones = new ArrayList<>();
        for (String zoneString : assignedZoneStrings) {
            if (StringUtils.isNotEmpty(zoneString)) {
                assignedZones.add(new Document("Zone", zoneString));
            }
        }
        if (!assignedZones.isEmpty()) {
            currentUserRecord.put("AllowedZones", assignedZones);
        }

        return !assignedZones.isEmpty();
    }
}
