/*
 * Runs exports against a local SFTP test server and checks what arrives in its folders. One server
 * serves every test: it is started before all tests over a shared temporary directory and closed
 * after them. Each test opens its own workspace with the example data and registers a data source
 * for the server through connection(). It then derives an SFTP definition from the example DE_CUST
 * with variant(), runs it, and reads the results straight from the server's directory, where root
 * /out/ is home/server/out and /plain/ is home/server/plain.
 */
package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.sysaza.SftpTestServer;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.datasource.NwSysDataSourceException;
import net.sysaza.nwcontext.NwContext;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An export to an SFTP server: the CSV file, the records' attachments and their pictures go there. */
class DataExportSftpTest {
    @TempDir
    static Path home;
    /**
     * Shared by every test in the class, which is why the tests that write files use different
     * roots.
     */
    private static SftpTestServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // The assertions read the exports from these two folders, which back the data source roots
        // /out/ and /plain/.
        Files.createDirectories(home.resolve("server/out"));
        Files.createDirectories(home.resolve("server/plain"));
        // The server accepts user exp with password pw; connection() logs in as exp, so the
        // password alone decides whether the login works.
        server = SftpTestServer.start(home, "exp", "pw");
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    @Test
    void attachmentsAndPicturesGoWithTheFile() throws Exception {
        final NwContext ctx = DataExportTestWorkspace.open();
        connection(ctx, "export-server", "pw", "/out/");
        // The Customers attachment folder of the workspace; the expected CSV shows this file
        // exported for C001 alone.
        final Path group = Files.createDirectories(ctx.getWorkspace().folder().resolve("attachments/Customers/g1"));
        Files.writeString(group.resolve("contract.pdf"), "%PDF");
        // The derived definition keeps DE_CUST's other keys but maps just Id and Logo, names
        // attachments by number into att and writes Logo pictures into img. The expected header
        // lists the mapped columns in ExportColSeq order, then Picture, then Files.
        final String nwId = DataExportTestWorkspace.variant(ctx, "DE_CUST", new Document("DataSourceType", "SFTP")
                .append("DataSourceConfig", "export-server").append("ExportColumnMap", List.of(
                        column(10, "Id", "CustomerId"), column(20, "Logo", "Logo")))
                .append("ExportAttachmentMapping", List.of(new Document("ExportColumn", "Files")
                        .append("ExportTableSchema", "Customers").append("ExportReferenceId", "CustomerId")
                        .append("ExportReferenceSequence", "NUMBER").append("ExportDefinedDirectory", "att")))
                .append("ExportImageMappings", List.of(new Document("ExportColumn", "Picture")
                        .append("ExportTableSchema", "Customers").append("SourceDataItem", "Logo")
                        .append("ExportReferenceId", "CustomerId").append("ExportDefinedDirectory", "img"))));

        // The status is checked at once, so the job is expected to have ended when export()
        // returns.
        final BatchJobContext job = DataExportTestWorkspace.export(ctx, nwId);

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus(), job.getError());
        final Path out = home.resolve("server/out");
        // Rows end in CRLF; C001's attachment is named reference, underscore, sequence number and
        // source extension (C001_1.pdf), its picture C001.png, while the Logo column stays empty.
        assertEquals("Id,Logo,Picture,Files\r\nC004,,,\r\nC002,,,\r\nC001,,C001.png,C001_1.pdf\r\n",
                Files.readString(out.resolve("customers.csv")));
        // Walking the whole tree and comparing as a set proves that no other regular file was
        // written.
        try (Stream<Path> files = Files.walk(out)) {
            assertEquals(Set.of("customers.csv", "att/C001_1.pdf", "img/C001.png"), files.filter(Files::isRegularFile)
                    .map(p -> out.relativize(p).toString()).collect(Collectors.toSet()));
        }
        assertEquals("%PDF", Files.readString(out.resolve("att/C001_1.pdf")));
        assertTrue(ImageIO.read(out.resolve("img/C001.png").toFile()).getWidth() == 2);
    }

    @Test
    void aRefusedPasswordFailsTheJobWithTheDataSourceError() throws Exception {
        final NwContext ctx = DataExportTestWorkspace.open();
        connection(ctx, "wrong-password", "not-pw", "/out/");
        final String nwId = DataExportTestWorkspace.variant(ctx, "DE_CUST", new Document("DataSourceType", "SFTP")
                .append("DataSourceConfig", "wrong-password"));

        final BatchJobContext job = DataExportTestWorkspace.export(ctx, nwId);

        assertEquals(BatchJobStatus.FAILED, job.getStatus());
        // The expected text is built from the error code, so the test does not hang on the message
        // wording.
        final String refused = new NwSysDataSourceException(
                NwSysDataSourceException.ErrorCode.FAILED_TO_AUTHENTICATE_SFTP_SERVER).getMessage();
        // The data source message comes last in the job error, after a prefix and ": ".
        assertTrue(job.getError().endsWith(": " + refused), job.getError());
        // The run record keeps the identical text under DataExportRunInfo.Error.
        assertEquals(job.getError(), DataExportTestWorkspace.run(ctx, DataExportTestWorkspace.runId(job))
                .get("DataExportRunInfo", Document.class).get("Error"));
    }

    @Test
    void attachmentsWithoutANamingModeKeepTheReferenceAsName() throws Exception {
        final NwContext ctx = DataExportTestWorkspace.open();
        // A separate root keeps this output apart from the other export to the shared server.
        connection(ctx, "plain-server", "pw", "/plain/");
        Files.writeString(Files.createDirectories(ctx.getWorkspace().folder().resolve("attachments/Customers/g1"))
                .resolve("contract.pdf"), "%PDF");
        // Without ExportReferenceSequence and ExportDefinedDirectory the attachment goes to the
        // root under the bare reference C001, no extension, and the Files column holds that name.
        final String nwId = DataExportTestWorkspace.variant(ctx, "DE_CUST", new Document("DataSourceType", "SFTP")
                .append("DataSourceConfig", "plain-server")
                .append("ExportColumnMap", List.of(column(10, "Id", "CustomerId")))
                .append("ExportAttachmentMapping", List.of(new Document("ExportColumn", "Files")
                        .append("ExportTableSchema", "Customers").append("ExportReferenceId", "CustomerId"))));

        final BatchJobContext job = DataExportTestWorkspace.export(ctx, nwId);

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus(), job.getError());
        assertEquals("Id,Files\r\nC004,\r\nC002,\r\nC001,C001\r\n",
                Files.readString(home.resolve("server/plain/customers.csv")));
        assertEquals("%PDF", Files.readString(home.resolve("server/plain/C001")));
    }

    /**
     * Stores a password data source for the running server in TENANTCORE without committing;
     * variant() commits it with the definition.
     */
    private static void connection(final NwContext ctx, final String name, final String password, final String root)
            throws Exception {
        DataExportTestWorkspace.insert(ctx, BdmType.TENANTCORE, "DataSources", new Document("DataSourceName", name)
                .append("DataSourceHost", "127.0.0.1").append("DataSourcePort", server.getPort())
                .append("DataSourceRoot", root).append("DataSourceUsername", "exp")
                .append("DataSourceCredential", password).append("DataSourceAuthMethod", "Password")
                .append("DataSourceConnectAttempts", 1));
    }

    /**
     * An ExportColumnMap entry on Customers; ExportColSeq orders the CSV columns.
     */
    private static Document column(final int seq, final String column, final String item) {
        return new Document("ExportColSeq", seq).append("ExportColumn", column).append("ExportTableSchema", "Customers")
                .append("SourceDataItem", item);
    }
}
