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
    private static SftpTestServer server;

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(home.resolve("server/out"));
        server = SftpTestServer.start(home, "exp", "pw");
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    @Test
    void attachmentsAndPicturesGoWithTheFile() throws Exception {
        final NwContext ctx = DataExportTestWorkspace.open();
        DataExportTestWorkspace.insert(ctx, BdmType.TENANTCORE, "DataSources", new Document("DataSourceName",
                "export-server").append("DataSourceHost", "127.0.0.1").append("DataSourcePort", server.getPort())
                .append("DataSourceRoot", "/out/").append("DataSourceUsername", "exp")
                .append("DataSourceCredential", "pw").append("DataSourceAuthMethod", "Password"));
        final Path group = Files.createDirectories(ctx.getWorkspace().folder().resolve("attachments/Customers/g1"));
        Files.writeString(group.resolve("contract.pdf"), "%PDF");
        final String nwId = DataExportTestWorkspace.variant(ctx, "DE_CUST", new Document("DataSourceType", "SFTP")
                .append("DataSourceConfig", "export-server").append("ExportColumnMap", List.of(
                        column(10, "Id", "CustomerId"), column(20, "Logo", "Logo")))
                .append("ExportAttachmentMapping", List.of(new Document("ExportColumn", "Files")
                        .append("ExportTableSchema", "Customers").append("ExportReferenceId", "CustomerId")
                        .append("ExportReferenceSequence", "NUMBER").append("ExportDefinedDirectory", "att")))
                .append("ExportImageMappings", List.of(new Document("ExportColumn", "Picture")
                        .append("ExportTableSchema", "Customers").append("SourceDataItem", "Logo")
                        .append("ExportReferenceId", "CustomerId").append("ExportDefinedDirectory", "img"))));

        final BatchJobContext job = DataExportTestWorkspace.export(ctx, nwId);

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus(), job.getError());
        final Path out = home.resolve("server/out");
        assertEquals("Id,Logo,Picture,Files\r\nC004,,,\r\nC002,,,\r\nC001,,C001.png,C001_1.pdf\r\n",
                Files.readString(out.resolve("customers.csv")));
        try (Stream<Path> files = Files.walk(out)) {
            assertEquals(Set.of("customers.csv", "att/C001_1.pdf", "img/C001.png"), files.filter(Files::isRegularFile)
                    .map(p -> out.relativize(p).toString()).collect(Collectors.toSet()));
        }
        assertEquals("%PDF", Files.readString(out.resolve("att/C001_1.pdf")));
        assertTrue(ImageIO.read(out.resolve("img/C001.png").toFile()).getWidth() == 2);
    }

    private static Document column(final int seq, final String column, final String item) {
        return new Document("ExportColSeq", seq).append("ExportColumn", column).append("ExportTableSchema", "Customers")
                .append("SourceDataItem", item);
    }
}
