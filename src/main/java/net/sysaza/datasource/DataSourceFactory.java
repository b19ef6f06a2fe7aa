package net.sysaza.datasource;

import java.util.List;
import java.util.Optional;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.datasource.metadata.DataSourceMain;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbTableTypeEntry;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Opens the data source of an import definition, export definition or run: S3 gives the attachments of the table
 * and attachment group id; SFTP and EXTERNAL give the SFTP server of the connection record (table DataSources) that
 * the config names by nwId or DataSourceName.
 */
public final class DataSourceFactory {

   /**
    * Connection records are always looked up in table DataSources of BdmType.TENANTCORE.
    */
   private static final NwDbTableTypeEntry DATA_SOURCES_ENTRY =
      new NwDbTableTypeEntry(DataSourceMain.TABLE, BdmType.TENANTCORE);

   private DataSourceFactory() {
      // Thrown so that not even reflection can create an instance.
      throw new AssertionError("Utilities Class");
   }

   /** From the keys DataSourceType, DataSourceConfig, TableSchema and AttachmentGroupId. */
   public static DataSource getDataSource(@NonNull final NwContext nwCtx, @NonNull final Document params)
      throws NwException {
      return getDataSource(nwCtx, DataSourceConfig.fromDoc(params));
   }

   public static DataSource getDataSource(@NonNull final NwContext nwCtx, @NonNull final DataSourceConfig config)
      throws NwException {
      if (config.getType() == DataSourceTypes.S3) {
         return new S3DataSource(nwCtx,
            new Document("DataSourceHost", config.getTable()).append("DataSourceRoot", config.getGroupId()));
      }
      // Blank covers null, empty and whitespace-only references, so none of them reaches the
      // query.
      if (StringUtils.isBlank(config.getConfig())) {
         throw new NwSysDataSourceException(NwSysDataSourceException.ErrorCode.MISSING_DATA_SOURCE_CONFIG,
            config.getType().getDisplay(), config.getTable(), config.getGroupId());
      }
      // A reference that matches no record fails here rather than falling back to S3.
      Document main = findConnection(nwCtx, config.getConfig())
         .orElseThrow(() -> new NwSysDataSourceException(
            NwSysDataSourceException.ErrorCode.DATA_SOURCE_CONFIG_NOT_FOUND,
            config.getConfig(), config.getTable(), config.getGroupId()));
      return new SFTPDataSource(DataSourceMain.fromDoc(main));
   }

   /**
    * The connection reference that a definition stores: blank stays blank (S3 needs none), otherwise the nwId of the
    * connection record it names; a reference naming no record fails, naming the definition.
    */
   public static @Nullable String getDataSourceConfigValue(@NonNull final NwContext nwCtx, final String table,
      final String name, @Nullable final String currentValue) throws NwException {
      if (StringUtils.isBlank(currentValue)) {
         return currentValue;
      }
      // A reference given by DataSourceName is stored as the record's nwId. A record found by nwId
      // gives back the same value.
      return findConnection(nwCtx, currentValue)
         .orElseThrow(() -> new NwSysDataSourceException(
            NwSysDataSourceException.ErrorCode.DATA_SOURCE_CONFIG_NOT_FOUND, currentValue, table, name))
         .getString("nwId");
   }

   private static Optional<Document> findConnection(final NwContext nwCtx, final String reference)
      throws NwException {
      // One filter matches either key. If a name equals another record's nwId, or two records
      // share a name, the first row the query returns wins, and no sort order is set here.
      return new NwDbQueryStatementLowLevelBuilder(nwCtx, DATA_SOURCES_ENTRY)
         .setFilterCriteria(new Document("$or",
            List.of(new Document("nwId", reference), new Document("DataSourceName", reference))))
         .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
         .build()
         .findFirst();
   }
}
