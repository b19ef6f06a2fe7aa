/*
 * Checks an SFTP data source that is opened through an EXTERNAL definition naming a stored
 * connection record, against an SFTP test server started once for the class over a temporary home
 * directory. Before each test a fresh in-memory context gets two connection records, "server-pw"
 * and "server-wrong", which differ only in their password. The tests write fixture files straight
 * into the server's "in" directory and expect to see them under the data source root "/in/". The
 * server and that directory are static, so files left by one test are still there for the next.
 */
package net.sysaza.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.sysaza.SftpTestServer;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataimport.utils.DataImportFileLoader;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP data source as the modules open it: a connection record named by an EXTERNAL definition. */
class SFTPDataSourceTest {

   @TempDir
   static Path home;

   private static SftpTestServer server;
   private static Path root;
   private NwContext ctx;

   @BeforeAll
   static void startServer() throws Exception {
      // The directory has to exist before any test writes into it; the tests treat it as the
      // directory that the records' DataSourceRoot "/in/" points to.
      root = Files.createDirectories(home.resolve("server/in"));
      server = SftpTestServer.start(home, "imp", "pw");
   }

   @AfterAll
   static void stopServer() throws Exception {
      server.close();
   }

   @BeforeEach
   void connectionRecords() throws Exception {
      ctx = NwContext.open(Workspace.inMemory());
      // One record per password, named "server-" plus the password, so a test picks the good or
      // the bad credential just by its connection name.
      for (String password : List.of("pw", "wrong")) {
         RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANTCORE), "DataSources", ctx.getTenant(),
            new Document("DataSourceName", "server-" + password).append("DataSourceHost", "127.0.0.1")
               .append("DataSourcePort", server.getPort()).append("DataSourceRoot", "/in/")
               .append("DataSourceUsername", "imp").append("DataSourceCredential", password)
               .append("DataSourceAuthMethod", "Password").append("DataSourceConnectAttempts", 1));
      }
   }

   /**
    * Looks up the DataSourceConfig value under "DataImportTemplates" and "imp" for the given
    * connection name, then builds the data source from it; unknownConnectionFails shows that an
    * unknown name already fails during this lookup.
    */
   private DataSource open(final String connection) throws NwException {
      DataSourceConfig config = DataSourceConfig.fromDoc(new Document("DataSourceType", "EXTERNAL")
         .append("DataSourceConfig", DataSourceFactory.getDataSourceConfigValue(ctx, "DataImportTemplates", "imp",
            connection)));
      return DataSourceFactory.getDataSource(ctx, config);
   }

   private static NwFile local(final String name, final String content) throws Exception {
      File file = Files.writeString(home.resolve(name), content).toFile();
      // Builds an NwFile over a real local file, with the file's length narrowed to int for the
      // size.
      return new NwFile.NwFileBuilder().setName(name).setFile(file).setSize((int) file.length()).build();
   }

   @Test
   void listsDownloadsRenamesMovesUploadsAndDeletes() throws Exception {
      Files.writeString(root.resolve("people.csv"), "Name\nAnn\n");
      Files.writeString(root.resolve(".hidden"), "x");
      Files.writeString(root.resolve("success_old.csv"), "x");
      Files.createDirectories(root.resolve("pics"));
      File temp;
      try (DataSource ds = open("server-pw")) {
         assertEquals(DataSourceTypes.SFTP, ds.getType());
         // Of the four entries in the root, only people.csv passes the import filter: the hidden
         // file, the success_ file and the pics directory are all dropped, while the unfiltered
         // list below still counts all four.
         List<NwFile> files = ds.list(false, DataImportFileLoader.fileFilter);
         assertEquals(List.of("people.csv"), files.stream().map(NwFile::getName).collect(Collectors.toList()));
         assertEquals(4, ds.list().size());
         // Downloads into temporary files held by the data source; temp is kept outside the try
         // block so the test can check after close() that they were deleted.
         ds.downloadToTemp(files);
         temp = ds.getTempFiles().get(0).getTempFile();
         assertEquals("Name\nAnn\n", Files.readString(temp.toPath()));

         assertTrue(ds.changeFileName("people.csv", "success_people.csv"));
         // The target is ds.getRoot() + "archive", so the file is expected to land in the archive
         // folder inside the server's in directory.
         assertTrue(ds.move("success_people.csv", ds.getRoot(), ds.getRoot() + "archive"));
         assertTrue(Files.exists(root.resolve("archive/success_people.csv")));

         NwFile out = local("a.csv", "x,y\n");
         // With useDirectory switched on, the upload goes to the "out" subdirectory of the root
         // instead of the root itself.
         out.setDirectory("out");
         out.useDirectory(true);
         ds.uploadFile(out, false);
         assertEquals("x,y\n", Files.readString(root.resolve("out/a.csv")));
         // The remote file is named by a freshly written local NwFile called .hidden.
         ds.deleteFile(local(".hidden", ""));
         assertFalse(Files.exists(root.resolve(".hidden")));
      }
      assertFalse(temp.exists());
   }

   @Test
   void refusesToOverwrite() throws Exception {
      Files.writeString(root.resolve("b.csv"), "old");
      try (DataSource ds = open("server-pw")) {
         // b.csv already exists on the server and the upload is made with overwrite set to false,
         // so it must fail and leave the old content in place.
         NwSysDataSourceException ex = assertThrows(NwSysDataSourceException.class,
            () -> ds.uploadFile(local("b.csv", "new"), false));
         assertEquals(NwSysDataSourceException.ErrorCode.OVERWRITE_EXISTING_FILE_UNALLOWED, ex.getErrorCode());
         assertEquals("old", Files.readString(root.resolve("b.csv")));
      }
   }

   @Test
   void wrongPasswordFailsAuthentication() throws Exception {
      try (DataSource ds = open("server-wrong")) {
         // Opening with the wrong password succeeds; the authentication error only surfaces on the
         // first remote call, here list().
         NwSysDataSourceException ex = assertThrows(NwSysDataSourceException.class, ds::list);
         assertEquals(NwSysDataSourceException.ErrorCode.FAILED_TO_AUTHENTICATE_SFTP_SERVER, ex.getErrorCode());
      }
   }

   @Test
   void unknownConnectionFails() {
      NwSysDataSourceException ex = assertThrows(NwSysDataSourceException.class, () -> open("nowhere"));
      assertEquals(NwSysDataSourceException.ErrorCode.DATA_SOURCE_CONFIG_NOT_FOUND, ex.getErrorCode());
   }
}
