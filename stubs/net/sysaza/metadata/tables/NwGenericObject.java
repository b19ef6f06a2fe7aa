/*
 * Stand-in for the platform's NwGenericObject: base of the records that NwDataUtils turns into objects; it carries
 * the platform's own fields of a record.
 */
package net.sysaza.metadata.tables;

import net.sysaza.utilities.data.NwDataField;

public class NwGenericObject {
    @NwDataField(key = "nwId")
    private String nwId;

    @NwDataField(key = "nwTenantStripe")
    private String tenantStripe;

    public NwGenericObject() {
    }

    public String getNwId() {
        return nwId;
    }

    public String getTenantStripe() {
        return tenantStripe;
    }
}
