/*
 * Holds one UserIntegration record as a typed object. It carries the run bookkeeping (record id,
 * run number, status, purge flag) and the settings to apply to the new user (default zone and
 * lifecycle, two-factor, activation, five zone slots and ten role slots). It also carries the
 * user's identity fields and test-run ids. createUserIntegrationObject builds it from a fetched
 * document and createUserIntegrationDocument turns it back into one. Between those two steps the
 * handler and utilities read it, and setIntegrationStatus, its only setter, changes the status
 * before it is written back.
 */
package net.sysaza.userintegrations;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

@NwDataEnabled
@SuppressWarnings("CPD-START")
public class UserIntegrationObject {

    /**
     * Record id; updateIntegrationRecord filters on this value alone when it writes the object
     * back to the table.
     */
    @NwDataField(key = "nwId", type = NwDataFieldType.ID)
    private String integrationObjectNwId;
    /**
     * UserIntegrations selects records by this value together with IntegrationStatus, and its
     * field type map types both keys as they are typed here, NUMBER and TEXT.
     */
    @NwDataField(key = "ImportRunNumber", type = NwDataFieldType.NUMBER)
    private int importRunNumber;
    /**
     * The values this package writes are PROC after a successful insert and ERR on each handled
     * failure; a run selects records by the status it is given.
     */
    @NwDataField(key = "IntegrationStatus", type = NwDataFieldType.TEXT)
    private String integrationStatus;
    @NwDataField(key = "PurgeProcessed", type = NwDataFieldType.TRUEFALSE)
    private boolean purgeProcessed;

    @NwDataField(key = "DefaultZone", type = NwDataFieldType.TEXT)
    private String defaultZone;
    @NwDataField(key = "DefaultLifecycle", type = NwDataFieldType.TEXT)
    private String defaultLifecycle;
    @NwDataField(key = "TwoFactorAuth", type = NwDataFieldType.TRUEFALSE)
    private boolean twoFactorAuth;
    /**
     * When true, updateUserRecord runs the ActivateUser logic block after roles and zones are
     * saved; when false the user is left as inserted.
     */
    @NwDataField(key = "ActivateUser", type = NwDataFieldType.TRUEFALSE)
    private boolean activateUser;
    /**
     * Zone1 to Zone5 are read in order by updateUserRecordZones; null or empty slots are skipped
     * rather than clearing a zone.
     */
    @NwDataField(key = "Zone1", type = NwDataFieldType.TEXT)
    private String zone1;
    @NwDataField(key = "Zone2", type = NwDataFieldType.TEXT)
    private String zone2;
    @NwDataField(key = "Zone3", type = NwDataFieldType.TEXT)
    private String zone3;
    @NwDataField(key = "Zone4", type = NwDataFieldType.TEXT)
    private String zone4;
    @NwDataField(key = "Zone5", type = NwDataFieldType.TEXT)
    private String zone5;
    /**
     * Role1 to Role10 are read in order by updateUserRecordRoles, with null or empty slots
     * skipped.
     */
    @NwDataField(key = "Role1", type = NwDataFieldType.TEXT)
    private String role1;
    @NwDataField(key = "Role2", type = NwDataFieldType.TEXT)
    private String role2;
    @NwDataField(key = "Role3", type = NwDataFieldType.TEXT)
    private String role3;
    @NwDataField(key = "Role4", type = NwDataFieldType.TEXT)
    private String role4;
    @NwDataField(key = "Role5", type = NwDataFieldType.TEXT)
    private String role5;
    @NwDataField(key = "Role6", type = NwDataFieldType.TEXT)
    private String role6;
    @NwDataField(key = "Role7", type = NwDataFieldType.TEXT)
    private String role7;
    @NwDataField(key = "Role8", type = NwDataFieldType.TEXT)
    private String role8;
    @NwDataField(key = "Role9", type = NwDataFieldType.TEXT)
    private String role9;
    @NwDataField(key = "Role10", type = NwDataFieldType.TEXT)
    private String role10;

    //Integration Fields
    @NwDataField(key = "UserName", type = NwDataFieldType.TEXT)
    private String userName;
    @NwDataField(key = "EmailAddress", type = NwDataFieldType.EMAIL)
    private String emailAddress;
    @NwDataField(key = "FirstName", type = NwDataFieldType.TEXT)
    private String firstName;
    @NwDataField(key = "LastName", type = NwDataFieldType.TEXT)
    private String lastName;

    //Test Run Fields
    @NwDataField(key = "DataImportTestRunId", type = NwDataFieldType.TEXT)
    private String dataImportTestRunId;
    @NwDataField(key = "DataImportTestId", type = NwDataFieldType.TEXT)
    private String dataImportTestId;

    //Getters
    String getIntegrationObjectNwId() {
        return this.integrationObjectNwId;
    }

    //Setters
    void setIntegrationStatus(String integrationStatus) {
        // This is the only mutator. updateIntegrationRecord calls it just before converting the
        // object, so the new status is part of the document written back.
        this.integrationStatus = integrationStatus;
    }

    //Field Getters
    String getDefaultZone() {
        return this.defaultZone;
    }

    String getDefaultLifecycle() {
        return this.defaultLifecycle;
    }

    boolean isTwoFactorAuth() {
        return this.twoFactorAuth;
    }

    boolean isActivateUser() {
        return this.activateUser;
    }

    String getZone1() {
        return this.zone1;
    }

    String getZone2() {
        return this.zone2;
    }

    String getZone3() {
        return this.zone3;
    }

    String getZone4() {
        return this.zone4;
    }

    String getZone5() {
        return this.zone5;
    }

    String getRole1() {
        return this.role1;
    }

    String getRole2() {
        return this.role2;
    }

    String getRole3() {
        return this.role3;
    }

    String getRole4() {
        return this.role4;
    }

    String getRole5() {
        return this.role5;
    }

    String getRole6() {
        return this.role6;
    }

    String getRole7() {
        return this.role7;
    }

    String getRole8() {
        return this.role8;
    }

    String getRole9() {
        return this.role9;
    }

    String getRole10() {
        return this.role10;
    }

    //Integration Fields Getters
    String getUserName() {
        return this.userName;
    }

    String getEmailAddress() {
        return this.emailAddress;
    }

    String getFirstName() {
        return this.firstName;
    }

    String getLastName() {
        return this.lastName;
    }

    @SuppressWarnings("CPD-END")
    static UserIntegrationObject createUserIntegrationObject(NwContext nwCtx, Document record) throws NwException {
        // Called once per streamed record, before the existence check, so an exception here stops
        // the run before that record's user is looked up.
        return NwDataUtils.documentToObject(UserIntegrationObject.class, record, nwCtx);
    }

    static Document createUserIntegrationDocument(UserIntegrationObject userIntegrationObject) throws NwException {
        // Used only by updateIntegrationRecord, after the status has been set, to build the update
        // document for the record.
        return NwDataUtils.objectToDocument(userIntegrationObject);
    }

}
