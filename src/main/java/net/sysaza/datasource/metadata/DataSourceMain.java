/*
 * Maps a DataSources record onto typed fields and back out as the parameter document an SFTP
 * source reads. DataSourceFactory finds the record by nwId or DataSourceName, turns it into an
 * instance with fromDoc, and passes that to SFTPDataSource. The field annotations give each
 * field's document key, and port, timeout and attempts are marked as numbers.
 */
package net.sysaza.datasource.metadata;

import net.sysaza.metadata.tables.NwGenericObject;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A connection record of table DataSources: the SFTP server that a definition's DataSourceConfig names (by nwId or
 * DataSourceName). The root must end with "/"; the credential is stored encrypted.
 */
@NwDataEnabled
public class DataSourceMain extends NwGenericObject {

   /**
    * DataSourceFactory builds its query entry from this name in the TENANTCORE store.
    */
   public static final String TABLE = "DataSources";

   @NwDataField(key = "DataSourceName")
   private String name;
   @NwDataField(key = "DataSourceHost")
   private String host;
   /**
    * Starts at 22, the standard SSH port; authMethod likewise starts at "Password".
    */
   @NwDataField(key = "DataSourcePort", type = NwDataFieldType.NUMBER)
   private Integer port = 22;
   @NwDataField(key = "DataSourceRoot")
   private String root;
   @NwDataField(key = "DataSourceUsername")
   private String username;
   @NwDataField(key = "DataSourceCredential")
   private String credential;
   @NwDataField(key = "DataSourceAuthMethod")
   private String authMethod = "Password";
   @NwDataField(key = "DataSourcePrivateKey")
   private String privateKey;
   @NwDataField(key = "DataSourcePublicKey")
   private String publicKey;
   @NwDataField(key = "DataSourceConnectTimeout", type = NwDataFieldType.NUMBER)
   private Integer connectTimeout;
   @NwDataField(key = "DataSourceConnectAttempts", type = NwDataFieldType.NUMBER)
   private Integer connectAttempts;

   public static DataSourceMain fromDoc(@NonNull final Document doc) throws NwException {
      // NwDataUtils.documentToObject fills a new instance from the record and can throw
      // NwException.
      return NwDataUtils.documentToObject(DataSourceMain.class, doc);
   }

   public String getName() {
      return name;
   }

   /** The parameters that SFTPDataSource reads. */
   public Document toDoc() throws NwException {
      // Holds every field except the name, so DataSourceName never reaches the SFTP source; unset
      // fields are appended with null values rather than left out.
      return new Document()
         .append("DataSourceHost", host)
         .append("DataSourcePort", port)
         .append("DataSourceRoot", root)
         .append("DataSourceUsername", username)
         .append("DataSourceCredential", credential)
         .append("DataSourceAuthMethod", authMethod)
         .append("DataSourcePrivateKey", privateKey)
         .append("DataSourcePublicKey", publicKey)
         .append("DataSourceConnectTimeout", connectTimeout)
         .append("DataSourceConnectAttempts", connectAttempts);
   }
}
