/*
 * Fetches one tenant migration record by its nwId from the cloud tenant admin database. Throws
 * TENANT_MIGRATION_MISSING when no record matches.
 */
package net.sysaza.tenantmigrations.batch;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.tenantmigrations.TenantMigrationException;
import net.sysaza.tenantmigrations.TenantMigrationsObject;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class TenantMigrationQuery {

    private TenantMigrationQuery() {
    }

    public static Document queryTenantMigrationRecord(NwContext nwCtx, String migrationNwId) throws NwException {
        // The connection and the result set are both opened in try-with-resources, so they close
        // even when the missing-record exception is thrown. The query targets the TenantMigrations
        // table entry, filters on the given nwId, and asks for at most one row starting at offset
        // zero.
        try (NwDbConnection tenantConnect = NwDbConnection.getConnection(nwCtx, BdmType.CLOUDTENANTADMIN);
                NwDbQueryResultSet migrationQuery = new NwDbQueryStatementLowLevelBuilder(nwCtx,
                        TenantMigrationsObject.TABLE_ENTRY)
                        .setNwIdFilterCriteria(migrationNwId).setPaging(Paging.LIMIT_ONE_OFFSET_ZERO).build()
                        .execute(tenantConnect)) {

            // Only the first row is read, since the limit of one allows no more.
            if (migrationQuery.hasNext()) {
                return migrationQuery.next();
            } else {
                throw new TenantMigrationException(TenantMigrationException.ErrorCode.TENANT_MIGRATION_MISSING);
            }
        }
    }
}
