/*
 * Checks the S3 data source, which stores files as attachments of a record identified by table and
 * group id, opened through DataSourceFactory. One instance, opened from a plain config Document,
 * uploads. Another, opened from a DataSourceConfig, lists, filters, downloads to temp files and
 * deletes. Closing a source through try-with-resources removes its temp files. Failures surface as
 * NwSysDataSourceException with error codes for a missing file or an EXTERNAL source without
 * settings.
 */
package net.sysaza.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.sysaza.dataimport.utils.DataImportFileLoader;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.utilities.NwFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The S3 data source (a record's attachments) as the modules open it through the factory. */
class S3DataSourceTest {

   /**
    * JUnit supplies the directory that holds the local files to upload.
    */
   @TempDir
   Path dir;

   private final NwContext ctx = NwContext.open(Workspace.inMemory());

   /**
    * Writes the content into the temp directory and wraps it as an NwFile whose size is the file
    * length cast to int.
    */
   private NwFile local(final String name, final String content) throws Exception {
      File file = Files.writeString(dir.resolve(name), content).toFile();
      return new NwFile.NwFileBuilder().setName(name).setFile(file).setSize((int) file.length()).build();
   }

   /** The attachments of template T1, opened as DataImportContext configures a template's source. */
   private DataSource template() throws Exception {
      // The config is read with only DataImportName set, and the table and group id are filled in
      // afterwards to point at the attachments of T1.
      DataSourceConfig config = DataSourceConfig.fromDoc(new Document("DataImportName", "imp"));
      config.setTable("DataImportTemplates");
      config.setGroupId("T1");
      return DataSourceFactory.getDataSource(ctx, config);
   }

   @Test
   void uploadsListsDownloadsAndDeletesAttachments() throws Exception {
      // Uploads go through a source built from raw Document keys, so the reads below check that
      // both config routes reach the same attachment group.
      try (DataSource up = DataSourceFactory.getDataSource(ctx, new Document("DataSourceType", "S3")
         .append("TableSchema", "DataImportTemplates").append("AttachmentGroupId", "T1"))) {
         up.uploadFile(local("people.csv", "Name\nAnn\n"), false);
         up.uploadFile(local("errors_old.csv", "x"), false);
      }
      File temp;
      try (DataSource ds = template()) {
         assertEquals(DataSourceTypes.S3, ds.getType());
         // The full listing puts errors_old.csv before people.csv, the reverse of upload order.
         assertEquals(List.of("errors_old.csv", "people.csv"),
            ds.list().stream().map(NwFile::getName).collect(Collectors.toList()));
         // DataImportFileLoader.fileFilter drops errors_old.csv and keeps only people.csv.
         List<NwFile> files = ds.list(false, DataImportFileLoader.fileFilter);
         assertEquals(List.of("people.csv"), files.stream().map(NwFile::getName).collect(Collectors.toList()));
         // The download must come before getTempFiles, which then holds the local copy of each
         // downloaded file.
         ds.downloadToTemp(files);
         temp = ds.getTempFiles().get(0).getTempFile();
         assertEquals("Name\nAnn\n", Files.readString(temp.toPath()));
         // Deleting removes the attachment itself, so one of the two uploads remains.
         ds.deleteFile(files.get(0));
         assertEquals(1, ds.list().size());
      }
      // The temp file is kept outside the block so it can be checked after close; the source
      // deleted its download on close.
      assertFalse(temp.exists());
   }

   @Test
   void missingFileFails() throws Exception {
      try (DataSource ds = template()) {
         // Downloading a file that was never uploaded to the group fails with
         // NON_EXISTENT_FILE_ERROR.
         NwSysDataSourceException ex = assertThrows(NwSysDataSourceException.class,
            () -> ds.downloadToTemp(local("nope.csv", "")));
         assertEquals(NwSysDataSourceException.ErrorCode.NON_EXISTENT_FILE_ERROR, ex.getErrorCode());
      }
   }

   @Test
   void externalWithoutConnectionFails() {
      // An EXTERNAL source with no connection settings fails inside the factory itself, before any
      // file call.
      NwSysDataSourceException ex = assertThrows(NwSysDataSourceException.class,
         () -> DataSourceFactory.getDataSource(ctx, new Document("DataSourceType", "EXTERNAL")));
      assertEquals(NwSysDataSourceException.ErrorCode.MISSING_DATA_SOURCE_CONFIG, ex.getErrorCode());
   }
}
