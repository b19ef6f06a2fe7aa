/*
 * Exposes an attachment store, reached through AttachmentService, as an import data source: its
 * files are the attachments filed under the configured host and root. Listing, existence checks,
 * uploads and deletes each call the service directly with the shared context. Uploads and deletes
 * commit that context straight after the service call. Downloads copy an attachment into a local
 * temp file, and files fetched through the batch download stay in tempFiles until close deletes
 * them. open does no work, so the methods can be called in any order after construction.
 */
package net.sysaza.datasource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sysaza.dataaccess.attachment.AttachmentCrossReference;
import net.sysaza.dataaccess.attachment.AttachmentService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * This class provides an S3 implementation of the
 * {@link net.sysaza.datasource.DataSource} interface for use as an import
 * data source. The host and root are obtained from the 'DataSourceHost' and
 * 'DataSourceRoot' parameters within params.
 */
public class S3DataSource implements DataSource {

   /**
    * Fetched once per instance; every storage operation below goes through it together with nwCtx.
    */
   private final AttachmentService service = AttachmentService.getService();

   private final NwContext nwCtx;
   private String host;
   private String root;

   /**
    * Files whose temp copies close will delete; filled by addTempFile and by the batch download.
    */
   private final List<NwFile> tempFiles = new ArrayList<>();

   public S3DataSource(NwContext nwCtx, Document params) {
      this.nwCtx = nwCtx;
      setParams(params);
   }

   @Override
   public DataSourceTypes getType() {
      return DataSourceTypes.S3;
   }

   @Override
   public String getRoot() {
      return root;
   }

   @Override
   public void addTempFile(NwFile nwFile) {
      // Lets callers hand over temp files made elsewhere so that close deletes them too.
      tempFiles.add(nwFile);
   }

   @Override
   public void setRoot(String root) {
      this.root = root;
   }

   @Override
   public void open() {
      //nothing to do
   }

   @Override
   public List<NwFile> list() {
      return list(true, null);
   }

   @Override
   public List<NwFile> list(boolean folders, Pattern pattern) {
      // asMatchPredicate needs the whole name to match, and matching names are dropped rather than
      // kept; with no pattern nothing is dropped. For example, tmp.* drops tmp1.csv but keeps
      // data_tmp.csv. The folders flag plays no part here.
      Predicate<String> filter = pattern != null ? pattern.asMatchPredicate() : p -> false;
      List<NwFile> resourceList = service.getDescriptorListing(nwCtx, host, root).stream()
         .filter(attachment -> !filter.test(attachment.getAttachmentName()))
         .map(S3DataSource::buildNwFile)
         .collect(Collectors.toList());
      // Sorted by name with a null-safe comparison, so callers get alphabetical order whatever
      // order the service returns.
      resourceList.sort((f1, f2) ->
         StringUtils.compare(f1.getName(), f2.getName()));
      return resourceList;
   }

   @Override
   public boolean objectExists(String objectName) throws NwSysDataSourceException {
      try {
         return service.fileExists(nwCtx, new AttachmentCrossReference(host, root, objectName));
      } catch (NwRuntimeException ex) {
         // Service runtime failures are wrapped so callers only have to handle the data-source
         // exception.
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_FILE_VALIDATION);
      }
   }

   @Override
   public boolean changeFileName(String oldName, String newName) {
      return true;
   }

   @Override
   public boolean move(String name, String oldPath, String newPath) {
      return true;
   }

   @Override
   public File downloadToTemp(NwFile nwFile) throws NwException {
      // A missing attachment is rejected before any temp file is created.
      if (objectExists(nwFile.getName())) {
         File tempFile = null;
         // The download stream is requested before the temp file is made, so a failed request
         // leaves nothing on disk.
         try (InputStream inputStream = getInputStream(nwFile.getName())) {
            tempFile = createTemp(nwFile);
            Files.copy(inputStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Unlike the batch overload, this neither stores the file on nwFile nor tracks it, so
            // the caller owns its deletion.
            return tempFile;
         } catch (IOException ex) {
            // A partial copy is removed before the failure is reported.
            deleteTemp(tempFile);
            throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_COPY_TO_TEMP_FILE);
         }
      } else {
         throw new NwSysDataSourceException(NwSysDataSourceException.ErrorCode.NON_EXISTENT_FILE_ERROR, nwFile.getName());
      }
   }

   @Override
   public void downloadToTemp(List<NwFile> nwFiles) throws NwException {
      open();
      for (NwFile nwFile : nwFiles) {
         // Each temp file is tracked as soon as it exists, so if a later file fails, close still
         // deletes the ones already downloaded.
         nwFile.setTempFile(downloadToTemp(nwFile));
         tempFiles.add(nwFile);
      }
   }

   @Override
   public List<NwFile> getTempFiles() {
      // Returns the live list, so changes made by callers alter what close deletes.
      return tempFiles;
   }

   @Override
   public void makeDirectory(String dirName) {
      // no action
   }

   @Override
   public void uploadFile(NwFile nwFile, boolean overwrite) throws NwException {
      open();
      try (InputStream inputStream = new FileInputStream(nwFile.getFile())) {
         // host becomes the owning table and root the owning id, the same pair passed when
         // listing, reading and deleting.
         AttachmentCrossReference attReq = new AttachmentCrossReference.Builder()
            .setAttachmentName(nwFile.getName())
            .setOwningTable(host)
            .setOwningId(root)
            .setFileSize(nwFile.getSize())
            .build();
         service.uploadAttachment(nwCtx, attReq, inputStream);
         // The upload is committed at once; a failure here, like any other non-IO error, is
         // reported as an unknown upload failure carrying the file, host and root.
         nwCtx.commit();
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex,
            NwSysDataSourceException.ErrorCode.FILE_UPLOAD_AWS_FAILED);
      } catch (Exception ex) {
         throw new NwSysDataSourceException(ex,
            NwSysDataSourceException.ErrorCode.FILE_UPLOAD_AWS_FAILED_UNKNOWN_ERROR,
            nwFile.toString(), host, root);
      }
   }

   @Override
   public void deleteFile(NwFile nwFile) throws NwSysDataSourceException {
      try {
         // Each delete is committed at once; service runtime and checked failures are both
         // reported as FAILED_TO_DELETE_FILE.
         service.deleteAttachment(nwCtx, host, root, nwFile.getName(), true);
         nwCtx.commit();
      } catch (NwRuntimeException | NwException ex) {
         throw new NwSysDataSourceException(ex, NwSysDataSourceException.ErrorCode.FAILED_TO_DELETE_FILE);
      }
   }

   @Override
   public void close() {
      deleteTemps();
   }

   /**
    * The name comes from the file: parent in and extension csv give something like
    * nw_temp_in123.csv in the default temp directory, and the fixed prefix keeps it above the
    * three-character minimum createTempFile requires.
    */
   private static File createTemp(NwFile file) throws NwSysDataSourceException {
      try {
         return File.createTempFile("nw_temp_" + file.getParent(),
            "." + file.getExtension());
      } catch (IOException ex) {
         throw new NwSysDataSourceException(ex,
            NwSysDataSourceException.ErrorCode.FAILED_TO_CREATE_TEMP_FILE);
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

   /**
    * Attachments always become non-document entries carrying only name and size.
    */
   private static NwFile buildNwFile(AttachmentCrossReference resource) {
      return new NwFile.NwFileBuilder()
         .setName(resource.getAttachmentName())
         .setSize(resource.getFileSize())
         .setIsDoc(false)
         .build();
   }

   private static void deleteTemp(File tempFile) {
      try {
         // A deletion failure is only logged as a warning, so cleanup never interrupts close.
         Files.delete(tempFile.toPath());
      } catch (IOException e) {
         NwServerLogger.warning(() -> "Failed to delete temp import file. Error: ", e);
      }
   }

   private InputStream getInputStream(String fileName) {
      return service.downloadAttachment(nwCtx, host, root, fileName);
   }

   /**
    * Missing keys leave host or root null.
    */
   private void setParams(Document params) {
      host = params.getString("DataSourceHost");
      root = params.getString("DataSourceRoot");
   }
}
