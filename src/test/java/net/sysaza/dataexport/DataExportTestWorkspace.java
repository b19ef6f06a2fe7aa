/*
 * Test helpers for the export tests. open() builds an in-memory workspace from the example JSON;
 * variant() stores changed copies of stored export definitions; export() runs one through the
 * DATA_EXPORT system library method and fetches the batch job it started. runId(), run() and
 * files() then lead from that job to its DataExportRuns record and the files stored for the run.
 * insert() does not commit while variant() and method() do, so earlier inserts become visible to
 * the export once a definition is derived.
 */
package net.sysaza.dataexport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataexport.batch.DataExportBatchJobResults;
import net.sysaza.host.Main;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * A fresh workspace with the example data of examples/dataexport (tables, records and export definitions), and the
 * start's way of running an export: the system library method, the batch job it submits, and the files of its run.
 */
final class DataExportTestWorkspace {
    private DataExportTestWorkspace() {
    }

    static NwContext open() throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // Each file is parsed and loaded on its own, setup.json first.
        for (final String file : List.of("setup.json", "definitions.json")) {
            final Document data = Document.parse(Files.readString(Path.of("examples/dataexport", file)));
            // A file without TENANTCORE or LogicBlocks gets empty defaults, so the rewrite below
            // does nothing for it.
            final Document core = data.get("TENANTCORE", new Document());
            // Every example logic block is pointed at FormatLine, so formatting runs with this
            // test class.
            core.getList("LogicBlocks", Document.class, List.of())
                    .forEach(lb -> lb.put("ClassName", FormatLine.class.getName()));
            Main.load(ctx, data);
        }
        return ctx;
    }

    /**
     * Writes into the schema of the given BDM type for the context's tenant, without committing.
     */
    static void insert(final NwContext ctx, final BdmType type, final String table, final Document record)
            throws NwException {
        RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, type), table, ctx.getTenant(), record);
    }

    /**
     * Reads from the TENANT schema only.
     */
    static List<Document> records(final NwContext ctx, final String table) throws NwException {
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANT), table, ctx.getTenant());
    }

    /** A stored definition, changed by the given keys and stored again under a new id. */
    static String variant(final NwContext ctx, final String nwId, final Document changes) throws Exception {
        // orElseThrow fails the test when no stored definition has that nwId.
        final Document def = records(ctx, "DataExportDefinition").stream().filter(d -> nwId.equals(d.get("nwId")))
                .findFirst().orElseThrow();
        // putAll overwrites keys already present and adds the others.
        def.putAll(changes);
        // Without nwId the insert stores a new record; the id it assigns is read back from this
        // same document below.
        def.remove("nwId");
        insert(ctx, BdmType.TENANT, "DataExportDefinition", def);
        // Committed so that the job started by export() finds the definition and any earlier
        // inserts.
        ctx.commit();
        return def.getString("nwId");
    }

    static Document method(final NwContext ctx, final MethodType type, final Document input) throws NwException {
        // Takes the first service provider on the classpath that declares the requested method
        // type; none found ends in NoSuchElementException.
        final SystemLibraryMethod method = ServiceLoader.load(SystemLibraryMethod.class).stream()
                .map(ServiceLoader.Provider::get).filter(m -> m.getTypes().contains(type)).findFirst().orElseThrow();
        final Document result = method.execute(type, ctx, input);
        ctx.commit();
        return result;
    }

    /** Runs an export definition as `method DATA_EXPORT` does and returns its batch job. */
    static BatchJobContext export(final NwContext ctx, final String nwId) throws NwException {
        // The job id from the method's result is looked up with the batch operator.
        final Document result = method(ctx, MethodType.DATA_EXPORT, new Document("nwId", nwId));
        return BatchRuntime.getServices().getOperator().getJob(result.getString("JobId"));
    }

    static String runId(final BatchJobContext job) {
        // Only valid for export jobs, whose results are DataExportBatchJobResults.
        return ((DataExportBatchJobResults) job.getJobResults()).getRunId();
    }

    static Document run(final NwContext ctx, final String runId) throws NwException {
        // The DataExportRuns record whose nwId is the job's run id.
        return records(ctx, "DataExportRuns").stream().filter(r -> runId.equals(r.get("nwId"))).findFirst()
                .orElseThrow();
    }

    /** The files that a run stored in the attachment store (S3): name → text. */
    static Map<String, String> files(final NwContext ctx, final String runId) throws IOException {
        // TreeMap keeps the file names sorted.
        final Map<String, String> files = new TreeMap<>();
        final Path folder = ctx.getWorkspace().folder().resolve("attachments/DataExportRuns/" + runId);
        // A run that stored nothing has no folder and yields an empty map.
        if (Files.isDirectory(folder)) {
            // Only the folder's direct entries are read, each as text.
            try (Stream<Path> paths = Files.list(folder)) {
                for (final Path path : paths.toList()) {
                    files.put(path.getFileName().toString(), Files.readString(path));
                }
            }
        }
        return files;
    }

    /** The formatting logic block of examples/dataexport/FormatCustomerLine.java. */
    public static class FormatLine extends LogicBlockBase {
        /**
         * Builds Line from three fixed-width fields: CustomerId left-aligned, padded or cut to 6
         * characters, CustomerName likewise to 12, and Balance right-aligned in 10 with two
         * decimals, 0 when missing. For C001, Ann and 5 this gives "C001  Ann              5.00";
         * Locale.ROOT keeps the decimal point a dot.
         */
        @Override
        public LogicBlockOutput execute(final LogicBlockInput input) {
            final Document row = input.getInputRecordData();
            row.put("Line", String.format(Locale.ROOT, "%-6.6s%-12.12s%10.2f", row.get("CustomerId"),
                    row.get("CustomerName"), ((Number) row.get("Balance", 0)).doubleValue()));
            // The input row itself, with Line added, is the output record.
            return new LogicBlockOutputDefault.Builder().setOutputRecordData(row).build();
        }
    }
}
