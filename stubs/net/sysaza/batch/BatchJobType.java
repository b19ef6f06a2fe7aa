/* Stand-in for the platform's BatchJobType: the job types of the modules. */
package net.sysaza.batch;

public enum BatchJobType {
    V2_DATA_EXPORT, V2_DATA_IMPORT, V2_TENANT_MIGRATION;
}
