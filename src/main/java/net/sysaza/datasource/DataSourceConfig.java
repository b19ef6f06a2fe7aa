package net.sysaza.datasource;

import java.util.Objects;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Where a definition's files live: the type, the reference to a connection record (SFTP, EXTERNAL), and for S3 the
 * table and attachment group id whose attachments hold the files.
 */
public class DataSourceConfig {

   /**
    * Never null: setType turns null into S3, so getType always returns a type.
    */
   private DataSourceTypes type = DataSourceTypes.S3;
   private String config;
   private String table;
   private String groupId;

   public DataSourceConfig() {
      // S3 with nothing set
   }

   /** Reads the keys DataSourceType, DataSourceConfig, TableSchema and AttachmentGroupId. */
   public static DataSourceConfig fromDoc(@NonNull final Document doc) {
      DataSourceConfig dsConfig = new DataSourceConfig();
      // Objects.toString keeps a missing key as null, which get maps to S3, and turns a non-string
      // value into its text instead of failing the cast that getString would make.
      dsConfig.setType(DataSourceTypes.get(Objects.toString(doc.get("DataSourceType"), null)));
      dsConfig.setConfig(doc.getString("DataSourceConfig"));
      dsConfig.setTable(doc.getString("TableSchema"));
      dsConfig.setGroupId(doc.getString("AttachmentGroupId"));
      return dsConfig;
   }

   public DataSourceTypes getType() {
      return type;
   }

   public void setType(@Nullable final DataSourceTypes type) {
      // Null falls back to S3, so a document without DataSourceType opens the attachment store.
      this.type = type == null ? DataSourceTypes.S3 : type;
   }

   public @Nullable String getConfig() {
      return config;
   }

   public void setConfig(@Nullable final String config) {
      this.config = config;
   }

   public @Nullable String getTable() {
      return table;
   }

   public void setTable(@Nullable final String table) {
      this.table = table;
   }

   public @Nullable String getGroupId() {
      return groupId;
   }

   public void setGroupId(@Nullable final String groupId) {
      this.groupId = groupId;
   }
}
