/*
 * Runs an SFTP import twice against a local test server whose /in/ root is home/server/in. The
 * template imports *.csv files into Staff, takes attachment files from the cvs and badges sub
 * folders, and archives each file by its result status. The first run checks the row counts, the
 * archived and renamed files, the error CSVs written beside the inputs and the attachments of an
 * imported row. The second run checks which files are picked up again.
 */
package net.sysaza.dataimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.SftpTestServer;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataimport.batch.DataImportBatchJobResults;
import net.sysaza.dataimport.batch.DataImportSystemLibraryMethod;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An import from an SFTP folder: archive rules, the error CSV beside the files, attachments from sub folders. */
class DataImportArchiveTest {

    /**
     * A fresh directory per test; the server is started inside the test and closed by
     * try-with-resources.
     */
    @TempDir
    Path home;

    @Test
    void archivesEachFileByItsRuleAndDoesNotImportItAgain() throws Exception {
        final Path in = Files.createDirectories(home.resolve("server/in"));
        try (SftpTestServer server = SftpTestServer.start(home, "imp", "pw")) {
            final NwContext ctx = NwContext.open(Workspace.inMemory());
            // Each insert commits at once, so the import job sees the schema, the data source and
            // the template.
            insert(ctx, BdmType.TENANTCORE, "TableSchemas", "{TableSchema: 'Staff', DataItems: [{Name: 'StaffId', Type: 'Text'},"
                    + " {Name: 'Age', Type: 'Number'}]}");
            insert(ctx, BdmType.TENANTCORE, "DataSources", "{DataSourceName: 'server', DataSourceHost: '127.0.0.1',"
                    + " DataSourcePort: " + server.getPort() + ", DataSourceRoot: '/in/', DataSourceUsername: 'imp',"
                    + " DataSourceCredential: 'pw', DataSourceAuthMethod: 'Password', DataSourceConnectAttempts: 1}");
            // Filled in as header, table field and sub folder; attachment mappings leave the field
            // empty and name the folder their files come from.
            final String mapping = "{DataImportMappingType: 'Header Name', DataImportMappingColumnSpecifier: '%s',"
                    + " DataImportMappingTableSchemaField: '%s', DataImportMappingFolder: '%s', DataImportMappingAllowMissing: false}";
            // A file that ends in Success is renamed with "done" and moved into archive;
            // WithErrors and Processing use the name "default"; Failed has no rule.
            insert(ctx, BdmType.TENANTCOREADMIN, "DataImportTemplates", "{nwId: 'SFTP', DataImportName: 'Staff',"
                    + " DataImportDestination: 'Staff', DataImportFileType: 'CSV', DataImportUserDefinedFiles: '*.csv',"
                    + " DataSourceType: 'EXTERNAL', DataSourceConfig: 'server', DataImportMappings: ["
                    + String.format(mapping, "Id", "StaffId", "") + "," + String.format(mapping, "Age", "Age", "")
                    + "], DataImportAttachmentMappings: [" + String.format(mapping, "Cv", "", "cvs") + ","
                    + String.format(mapping, "Badge", "", "badges") + "], DataImportsFileArchiving: ["
                    + "{DataImportFileStatus: 'Processing', DataImportFileArchiveName: 'default'},"
                    + "{DataImportFileStatus: 'WithErrors', DataImportFileArchiveName: 'default'},"
                    + "{DataImportFileStatus: 'Success', DataImportFileArchiveName: 'done', DataImportFileArchiveFolder: 'archive'}]}");
            // A row names its attachment as "ann" without extension, and S1's stored attachments
            // show it still finds ann.pdf.
            Files.writeString(Files.createDirectories(in.resolve("cvs")).resolve("ann.pdf"), "cv");
            Files.writeString(Files.createDirectories(in.resolve("badges")).resolve("ann.png"), "badge");
            // S1 and S2 are valid while S3 and S4 have a non-numeric Age, which gives 4 processed,
            // 2 succeeded and 2 failed; mixed.csv thus ends WithErrors and bad.csv Failed.
            Files.writeString(in.resolve("ok.csv"), "Id,Age,Cv,Badge\nS1,30,ann,ann.png\n");
            Files.writeString(in.resolve("mixed.csv"), "Id,Age,Cv,Badge\nS2,31,ann,ann\nS3,x,ann,ann\n");
            Files.writeString(in.resolve("bad.csv"), "Id,Age,Cv,Badge\nS4,y,ann,ann\n");

            final DataImportBatchJobResults first = runImport(ctx);
            assertEquals(List.of(4, 2, 2), List.of(first.getRowsProcessed(), first.getRowsSucceeded(), first.getRowsFailed()));
            // Success: renamed and moved; WithErrors: renamed in place; Failed (no rule): its own name again
            assertTrue(Files.exists(in.resolve("archive/done_ok.csv")));
            // Error CSVs carry a variable part between errors_ and the file name, so they are
            // matched by pattern and kept out of the exact list.
            try (Stream<Path> files = Files.list(in)) {
                final List<String> names = files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
                // bad.csv keeps its name, witherrors_mixed.csv shows the default naming for
                // WithErrors, and ok.csv has left the folder.
                assertEquals(List.of("archive", "bad.csv", "badges", "cvs", "witherrors_mixed.csv"),
                        names.stream().filter(n -> !n.startsWith("errors_")).collect(Collectors.toList()));
                assertEquals(2, names.stream().filter(n -> n.matches("errors_.*_(mixed|bad)\\.csv")).count());
            }
            // S1's nwId names the folder of its attachments.
            final String s1 = RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANT), "Staff", ctx.getTenant())
                    .stream().filter(r -> "S1".equals(r.get("StaffId"))).findFirst().orElseThrow().getString("nwId");
            // Both sub folder files are attached to S1 under their own names.
            try (Stream<Path> files = Files.list(ctx.getWorkspace().folder().resolve("attachments/Staff/" + s1))) {
                assertEquals(List.of("ann.pdf", "ann.png"), files.map(p -> p.getFileName().toString()).sorted()
                        .collect(Collectors.toList()));
            }

            // archived files are left alone; the failed one is tried again
            final DataImportBatchJobResults second = runImport(ctx);
            // Only bad.csv is imported again and its one row fails again, though the renamed and
            // error CSVs in the folder also end in .csv.
            assertEquals(List.of(1, 1), List.of(second.getFilesProcessed(), second.getRowsFailed()));
        }
    }

    private static void insert(final NwContext ctx, final BdmType type, final String table, final String json) throws Exception {
        RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, type), table, ctx.getTenant(), Document.parse(json));
        ctx.commit();
    }

    /**
     * Runs the template with nwId SFTP through the DATA_IMPORT method and returns the results of
     * the job it started.
     */
    private static DataImportBatchJobResults runImport(final NwContext ctx) throws Exception {
        final Document out = new DataImportSystemLibraryMethod().execute(MethodType.DATA_IMPORT, ctx, new Document("nwId", "SFTP"));
        return (DataImportBatchJobResults) BatchRuntime.getServices().getOperator().getJob(out.getString("JobId")).getJobResults();
    }
}
