/*
 * Stand-in for the platform's BdmType: the database a table lives in. Zone-level types exist once per zone,
 * cloud-wide types (COREADMIN, CLOUDTENANTADMIN, CLOUDAUTH) once.
 */
package net.sysaza.dataaccess;

public enum BdmType {
    TENANT(false), TENANTCORE(false), TENANTCOREADMIN(false), COREADMIN(true), CLOUDAUTH(true), CLOUDTENANTADMIN(true);

    private final boolean cloudWide;

    BdmType(final boolean cloudWide) {
        this.cloudWide = cloudWide;
    }

    public boolean isCloudWide() {
        return cloudWide;
    }
}
