package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An export to an SFTP server: the CSV file, the records' attachments and their pictures go there. */
class DataExportSftpTest {
    @TempDir
    static Path home;
    private static SshServer server;
    private static String userHome;

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(home.resolve("server/out"));
        final KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(256);
        final KeyPair hostKey = gen.generateKeyPair();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> "exp".equals(user) && "pw".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.resolve("server")));
        server.start();
        Files.createDirectories(home.resolve(".ssh"));
        Files.writeString(home.resolve(".ssh/known_hosts"),
                "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void stopServer() throws Exception {
        System.setProperty("user.home", userHome);
        server.stop(true);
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
