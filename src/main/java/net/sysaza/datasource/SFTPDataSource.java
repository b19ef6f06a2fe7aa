/*
 * Reads and writes files on a remote SFTP server over an sshj SSH connection, forming most remote
 * paths by prefixing root to the given name. Connection settings are read once from the parameter
 * document. open connects, authenticates and starts the SFTP session, returning at once while that
 * session is still live, so every remote operation calls it first and reconnects lazily. A failed
 * connect is retried up to connectAttempts times. Downloads land in local temp files, and files
 * fetched through the batch download are remembered so close can delete them before shutting the
 * SFTP and SSH clients.
 */
package net.sysaza.datasource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sysaza.datasource.metadata.DataSourceMain;
import net.sysaza.utilities.EncryptData;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.FileMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;

import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bson.Document;

/**
 * This class provides an SFTP implementation of the
 * {@link net.sysaza.datasource.DataSource} interface for use as an import
 * data source. The root path on the SFTP server is extracted from the parameter
 * 'DataSourceRoot' within params.
 *
 */
public class SFTPDataSource implements DataSource {

   static {
      // registers the BouncyCastle security provider
      Security.addProvider(new BouncyCastleProvider());
   }

   /**
    * Created in the constructor as well as in open, so isActive can be called before the first
    * connection.
    */
   private SSHClient sshClient;
   /**
    * Null until open sets up a session; isActive treats null as not connected.
    */
   private SFTPClient sftpClient;

   private String username;
   private String root;
   private String host;
   private int port;

   private String authMethod;
   private String credential;
   private String privateKey;
   private String publicKey;
   /**
    * Null keeps the SSH client's own default connect timeout.
    */
   private Integer connectTimeoutMs;
   /**
    * Total connection tries; it must be at least 1, because the retry loop only stops failing when
    * the try count equals it.
    */
   private int connectAttempts;

   private final List<NwFile> tempFiles = new ArrayList<>();

   public SFTPDataSource(Document params) {
      sshClient = new SSHClient();
      setParams(params);
   }

   public SFTPDataSource(DataSourceMain params) throws NwException {
      this(params.toDoc());
   }

   @Override
   public DataSourceTypes getType() {
      return DataSourceTypes.SFTP;
   }

   @Override
   public String getRoot() {
      return root;
   }

   @Override
   public void setRoot(String root) {
      this.root = root;
   }

   @Override
   public void addTempFile(NwFile nwFile) {
      tempFiles.add(nwFile);
   }

   @Override
   public void open() throws NwSysDataSourceException {
      // An existing live session is reused, so the open call at the start of each operation costs
      // nothing once connected.
      if (isActive()) {
         return;
      }
      sshClient = new SSHClient(); // an SSH client connects only once: each reopen takes a new one
      sftpClient = null;
      try {
         // Host keys are checked against the known-hosts file loaded here; failing to read it is
         // reported as a connection failure.
         sshClient.loadKnownHosts();
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex,
            NwSysDataSourceException.ErrorCode.FAILED_SSH_CONNECTION);
      }
      if (connectTimeoutMs != null) {
         sshClient.setConnectTimeout(connectTimeoutMs);
      }
      // Tries run back to back with no delay: with the default of 5, the first four failures are
      // only logged at debug level and the fifth is thrown.
      for (int attempts = 1;;) {
         try {
            sshClient.connect(host, port);
            break;
         } catch (IOException ex) {
            if (attempts == connectAttempts) {
               throw new NwSysDataSourceException(ex,
                  NwSysDataSourceException.ErrorCode.FAILED_SSH_CONNECTION);
            }
            NwServerLogger.debug(() -> "Connect failed, retrying", ex);
            ++attempts;
         }
      }
      try {
         // Only Password and PublicPrivate authenticate; any other value goes straight on to
         // creating the session.
         if (authMethod.equals("Password")) {
            sshClient.authPassword(username, credential);
         } else if (authMethod.equals("PublicPrivate")) {
            // Keys are built from the configured private and public key strings with no passphrase
            // finder.
            KeyProvider keys = sshClient.loadKeys(privateKey, publicKey, null);
            sshClient.authPublickey(username, keys);
         }
      } catch (IOException ex) {
         // The connection is closed before reporting so no socket is left open after a failed
         // login.
         IOUtils.closeQuietly(sshClient);
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_AUTHENTICATE_SFTP_SERVER);
      }
      try {
         if (sftpClient == null) {
            sftpClient = sshClient.newSFTPClient();
            // Transfers such as put in uploadFile then do not copy local permissions or times onto
            // the remote file.
            sftpClient.getFileTransfer().setPreserveAttributes(false);
         }
      } catch (IOException ex) {
         IOUtils.closeQuietly(sshClient);
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_SETUP_SESSION);
      }
   }

   @Override
   public List<NwFile> list() throws NwException {
      return list(true, null);
   }

   @Override
   public List<NwFile> list(boolean folders, Pattern pattern) throws NwSysDataSourceException {
      open();
      List<NwFile> resourceList = new ArrayList<>();
      try {
         for (RemoteResourceInfo resource : sftpClient.ls(root)) {
            // Directories are skipped only when folders is false, while names fully matching the
            // pattern are always skipped, e.g. .*\.tmp drops a.tmp. Entries keep the server's
            // listing order.
            if (!folders && resource.isDirectory()
               || pattern != null && resource.getName().matches(pattern.toString())) {
               continue;
            }
            resourceList.add(buildNwFile(resource));
         }
         return resourceList;
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_GET_DIRECTORY_LIST);
      }
   }

   @Override
   public boolean objectExists(String objectName) throws NwSysDataSourceException {
      open();
      try {
         return sftpClient.statExistence(root + objectName) != null;
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_FILE_VALIDATION);
      }
   }

   @Override
   public boolean changeFileName(String oldName, String newName) throws NwSysDataSourceException {
      open();
      try {
         sftpClient.rename(root + oldName, root + newName);
         // Success is confirmed by looking up the new name again rather than by relying on rename
         // alone.
         return objectExists(newName);
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_RENAME_FILE, oldName);
      }
   }

   @Override
   public boolean move(String name, String oldPath, String newPath) throws NwSysDataSourceException {
      open();
      try {
         // Unlike the other operations, move works on the given paths and does not prefix root.
         if (sftpClient.statExistence(oldPath + name) == null) { // original resource does not exist
            return false;
         }
         FileAttributes fileAttrs = sftpClient.statExistence(newPath);
         if (fileAttrs == null) { // destination path directory does not exist
            // A trailing slash is dropped for mkdir, which creates only this one level, and
            // restored below: /done/ becomes /done for mkdir, and a.csv then goes to /done/a.csv.
            if (newPath.endsWith("/")) {
               newPath = newPath.substring(0, newPath.length() - 1);
            }
            sftpClient.mkdir(newPath);
         } else {
            // An existing destination that is a file rather than a directory refuses the move.
            if (!(fileAttrs.getType() == FileMode.Type.DIRECTORY)) {
               return false;
            }
         }
         if (!newPath.endsWith("/")) {
            newPath += "/";
         }
         sftpClient.rename(oldPath + name, newPath + name);
         return sftpClient.statExistence(newPath + name) != null;
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_MOVE_FILE, root + name, newPath + name);
      }
   }

   @Override
   public File downloadToTemp(NwFile nwFile) throws NwSysDataSourceException {
      open();
      // The temp file exists before the remote file opens, so any remote failure deletes it again
      // below.
      File tempFile = createTemp(nwFile);
      try (RemoteFile remoteFile = sftpClient.open(root + nwFile.getName());
         InputStream inputStream = remoteFile.new RemoteFileInputStream()) {
         Files.copy(inputStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException ex) {
         deleteTemp(tempFile);
         throw new NwSysDataSourceException(NwSysDataSourceException.ErrorCode.FAILED_TO_COPY_TO_TEMP_FILE);
      }
      // Recorded on nwFile, but only the batch overload also tracks it for deletion at close.
      nwFile.setTempFile(tempFile);
      return tempFile;
   }

   @Override
   public void downloadToTemp(List<NwFile> nwFiles) throws NwException {
      open();
      for (NwFile nwFile : nwFiles) {
         downloadToTemp(nwFile);
         tempFiles.add(nwFile);
      }
   }

   @Override
   public List<NwFile> getTempFiles() {
      return tempFiles;
   }

   @Override
   public void makeDirectory(String dirName) throws NwSysDataSourceException {
      open();
      if (!objectExists(dirName)) {
         try {
            sftpClient.mkdir(root + dirName);
         } catch (IOException ex) {
            throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_MAKE_NEW_DIRECTORY);
         }
      }
   }

   @Override
   public void uploadFile(NwFile nwFile, boolean overwrite) throws NwSysDataSourceException {
      // Checked before open, so a null file never causes a connection.
      if (nwFile == null) {
         throw new NwSysDataSourceException(NwSysDataSourceException.ErrorCode.CANNOT_UPLOAD_NULL_FILE);
      }
      open();
      String fileName = root;
      try {
         // With a directory, its folder under root is made when missing and the path becomes root,
         // directory, local separator and name, e.g. /in/ + batch + / + a.csv where the separator
         // is a slash.
         if (nwFile.putInDirectory()) {
            if (!objectExists(nwFile.getDirectory())) {
               makeDirectory(nwFile.getDirectory());
            }
            fileName += nwFile.getDirectory() + File.separator;
         }
         fileName += nwFile.getName();
         // An existing remote file is replaced only when overwrite is true; otherwise the upload
         // is refused.
         if (sftpClient.statExistence(fileName) == null || overwrite) {
            sftpClient.put(nwFile.getFile().getAbsolutePath(), fileName);
         } else {
            throw new NwSysDataSourceException(NwSysDataSourceException.ErrorCode.OVERWRITE_EXISTING_FILE_UNALLOWED);
         }
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER);
      } catch (NwSysDataSourceException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_T0_UPLOAD_FILE_TO_REMOTE_SFTP_SERVER_UNKNOWN_ERROR,
            ex.getMessage(), fileName, nwFile.toString(), sftpClient.toString());
      }
   }

   @Override
   public void deleteFile(NwFile nwFile) throws NwSysDataSourceException {
      open();
      try {
         sftpClient.rm(root + nwFile.getName());
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_DELETE_FILE);
      }
   }

   @Override
   public void close() throws NwSysDataSourceException {
      // Temp files are deleted first, even when no session is open.
      deleteTemps();
      if (isActive()) {
         try {
            sftpClient.close();
         } catch (IOException e) {
            // When the SFTP close fails, the SSH connection is still closed quietly before
            // reporting.
            IOUtils.closeQuietly(sshClient);
            throw new NwSysDataSourceException(e, NwSysDataSourceException.ErrorCode.FAILED_TO_CLOSE_SFTP_CLIENT);
         }
         try {
            sshClient.close();
         } catch (IOException e) {
            throw new NwSysDataSourceException(e, NwSysDataSourceException.ErrorCode.FAILED_TO_CLOSE_SSH_CLIENT);
         }
      }
   }

   private static File createTemp(NwFile file) throws NwSysDataSourceException {
      try {
         // parent in and extension csv give a name like nw_temp_in123.csv in the default temp
         // directory.
         return File.createTempFile("nw_temp_" + file.getParent(), "." + file.getExtension());
      } catch (IOException e) {
         throw new NwSysDataSourceException(e, NwSysDataSourceException.ErrorCode.FAILED_TO_CREATE_TEMP_FILE);
      }
   }

   private void deleteTemps() {
      if (!tempFiles.isEmpty()) {
         for (NwFile tempFile : tempFiles) {
            deleteTemp(tempFile.getTempFile());
         }
         // Cleared even when some deletions failed, so a second close does not try them again.
         tempFiles.clear();
      }
   }

   private static void deleteTemp(File tempFile) {
      try {
         Files.delete(tempFile.toPath());
      } catch (IOException e) {
         // Failures are logged at error level and swallowed, so one undeletable file does not stop
         // the rest.
         NwServerLogger.error(() -> "Failed to delete temp import file. Error: ", e);
      }
   }

   /**
    * Directories are marked through isDoc; the long size is narrowed to int, so only sizes up to
    * Integer.MAX_VALUE are kept exactly.
    */
   private static NwFile buildNwFile(RemoteResourceInfo resource) {
      return new NwFile.NwFileBuilder()
         .setName(resource.getName())
         .setSize((int) resource.getAttributes().getSize())
         .setIsDoc(resource.isDirectory())
         .build();
   }

   private boolean isActive() {
      // Both checks matter: the SSH link may drop after the session was made, and a connected
      // client may still lack a session.
      return sshClient.isConnected() && sftpClient != null;
   }

   private void setParams(Document params) {
      host = params.getString("DataSourceHost");
      // DataSourcePort must be present, since the value is unboxed into an int.
      port = params.getInteger("DataSourcePort");
      root = params.getString("DataSourceRoot");
      username = params.getString("DataSourceUsername");
      // The stored credential is decrypted under its key name; any failure leaves credential null
      // instead of stopping construction.
      if (params.get("DataSourceCredential") != null) {
         try {
            credential = EncryptData.getDecryptedValue("DataSourceCredential", params.get("DataSourceCredential"));
         } catch (Exception ex) {
            credential = null;
         }
      }
      authMethod = params.getString("DataSourceAuthMethod");
      privateKey = params.getString("DataSourcePrivateKey");
      publicKey = params.getString("DataSourcePublicKey");
      connectTimeoutMs = params.getInteger("DataSourceConnectTimeout");
      // DataSourceConnectTimeout may be absent, leaving the timeout null, and connect attempts
      // default to 5.
      connectAttempts = params.getInteger("DataSourceConnectAttempts", 5);
   }
}
