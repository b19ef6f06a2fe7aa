/* Stand-in for the platform's IntegrationMode: whether a logic block runs for an import or an export. */
package net.sysaza.integrationservice;

public enum IntegrationMode {
    IMPORT, EXPORT;
}
