/*
 * Marks errors of a tenant migration job for the batch framework and prints the object as JSON
 * through reflection.
 */
package net.sysaza.tenantmigrations.batch;

import net.sysaza.batch.BatchJobError;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class TenantMigrationBatchJobError implements BatchJobError {
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
