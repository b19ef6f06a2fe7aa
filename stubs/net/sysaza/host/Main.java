/*
 * Stand-in for the platform's host: the start. Opens a workspace folder, builds the context of its settings, and
 * runs one thing in it as the platform would: load or dump records, call a system library method (and the batch
 * job it submits), run a logic block, or make the REST calls of quick import, the CSV template and the list view.
 */
package net.sysaza.host;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.QueryGenerator;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataexport.DataExportListView;
import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.quickimport.QuickImportDriver;
import net.sysaza.quickimport.controller.FileTokenBuilder;
import net.sysaza.quickimport.controller.QuickImportController;
import net.sysaza.quickimport.controller.TemplateGenerationRequest;
import net.sysaza.quickimport.controller.TemplateGeneratorController;
import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.bson.Document;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.MultiPart;

public final class Main {
    private static final String USAGE = String.join("\n",
            "usage: Main WORKSPACE_FOLDER COMMAND ARGS...",
            "  load FILE.json                 add records { \"<BdmType>\": { \"<table>\": [ records ] } }",
            "  dump BDMTYPE TABLE             print a table's records, one a line",
            "  method TYPE [INPUT.json]       call the system library method of a MethodType",
            "  logicblock CLASS [INPUT.json]  run a logic block on a record",
            "  quickimport TABLE FILE.csv     upload a CSV file into a table",
            "  template TABLE [COLUMN...]     print the CSV template of a table",
            "  listview REQUEST.json          print the CSV download of a list view");

    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println(USAGE);
            System.exit(2);
        }
        final List<String> rest = Arrays.asList(args).subList(2, args.length);
        try (NwContext ctx = NwContext.open(Workspace.open(Path.of(args[0])))) {
            switch (args[1]) {
                case "load" -> load(ctx, Document.parse(Files.readString(Path.of(arg(rest, 0)))));
                case "dump" -> RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.valueOf(arg(rest, 0))),
                        arg(rest, 1), ctx.getTenant()).forEach(r -> System.out.println(r.toJson()));
                case "method" -> method(ctx, arg(rest, 0), input(rest, 1));
                case "logicblock" -> logicBlock(ctx, arg(rest, 0), input(rest, 1));
                case "quickimport" -> quickImport(ctx, arg(rest, 0), Path.of(arg(rest, 1)));
                case "template" -> template(ctx, arg(rest, 0), rest.subList(1, rest.size()));
                case "listview" -> listView(ctx, Document.parse(Files.readString(Path.of(arg(rest, 0)))));
                default -> fail(USAGE);
            }
        } catch (final NwException | NwRuntimeException ex) {
            fail("Error: " + describe(ex));
        }
    }

    /** Adds records { "<BdmType>": { "<table>": [ records ] } } for the context's tenant and commits them. */
    public static void load(final NwContext ctx, final Document data) throws NwException {
        for (final String type : data.keySet()) {
            final Document tables = data.get(type, Document.class);
            for (final String table : tables.keySet()) {
                final List<Document> records = tables.getList(table, Document.class);
                for (final Document record : records) {
                    RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, BdmType.valueOf(type)), table,
                            ctx.getTenant(), record);
                }
                System.out.println("loaded " + records.size() + " records into " + type + " " + table);
            }
        }
        ctx.commit();
    }

    private static void method(final NwContext ctx, final String typeName, final Document input) throws NwException {
        final SystemLibraryMethod method = ServiceLoader.load(SystemLibraryMethod.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(m -> m.getTypes().stream().anyMatch(t -> t.name().equals(typeName))).findFirst()
                .orElseThrow(() -> fail("Error: No SystemLibraryMethod is registered for MethodType " + typeName));
        final Document result = method.execute(MethodType.valueOf(typeName), ctx, input);
        ctx.commit();
        System.out.println(result == null ? "null" : result.toJson());
        printJob(result);
    }

    private static void logicBlock(final NwContext ctx, final String name, final Document input) throws NwException {
        final Class<? extends LogicBlockBase> lbClass = ServiceLoader.load(LogicBlockBase.class).stream()
                .map(ServiceLoader.Provider::type)
                .filter(c -> c.getSimpleName().equals(name) || c.getName().equals(name)).findFirst()
                .orElseThrow(() -> fail("Error: No logic block class " + name + "; the logic blocks are "
                        + ServiceLoader.load(LogicBlockBase.class).stream().map(p -> p.type().getSimpleName())
                                .collect(Collectors.joining(", "))));
        final LogicBlockOutput output = LogicBlockBase.run(ctx, lbClass,
                new LogicBlockInputDefault.Builder().setInputRecordData(input).build());
        ctx.commit();
        System.out.println(output.getOutputRecordData() == null ? "null" : output.getOutputRecordData().toJson());
        printJob(output.getOutputRecordData());
    }

    /** The batch job a call submitted (its id in JobId): status, progress, results and notification. */
    private static void printJob(final Document result) {
        final BatchJobContext job = result == null ? null
                : BatchRuntime.getServices().getOperator().getJob(result.getString("JobId"));
        if (job != null) {
            System.out.println("job " + job.getNwId() + " " + job.getType() + ": " + job.getStatus());
            System.out.println("  progress: " + job.getProgress());
            System.out.println("  notification: " + job.getNotificationStatus() + " " + job.getNotificationMessage());
            System.out.println("  details: " + job.getNotificationDetails());
            System.out.println("  results: " + job.getJobResults());
            if (job.getError() != null) {
                System.out.println("  error: " + job.getError());
            }
        }
    }

    /** The REST call of a quick import: a multipart upload of one file, with the token "file:table". */
    private static void quickImport(final NwContext ctx, final String table, final Path file) throws Exception {
        final String fileName = file.getFileName().toString();
        try (InputStream in = Files.newInputStream(file); MultiPart multiPart = new MultiPart()) {
            final BodyPart part = new BodyPart(in, MediaType.APPLICATION_OCTET_STREAM_TYPE) {
                // an uploaded part as Jersey's reader hands it over: its entity read as a stream
                @Override
                public <T> T getEntityAs(final Class<T> clazz) {
                    return clazz.cast(getEntity());
                }
            };
            part.setContentDisposition(ContentDisposition.type("form-data").fileName(fileName).build());
            multiPart.bodyPart(part);
            final QuickImportController controller = new QuickImportController(ctx, table, new QuickImportDriver(ctx))
                    .setFileTokens(FileTokenBuilder.buildFromMultiPart(List.of(fileName + ":" + table), multiPart))
                    .execute();
            System.out.println(controller.getResponse().toJson());
            ctx.getUiHintsDoc().forEach(hint -> System.out.println(hint.toJson()));
        }
    }

    /** The REST call of the CSV template: the request's columns as the body, the template streamed back. */
    private static void template(final NwContext ctx, final String table, final List<String> columns)
            throws IOException {
        final TemplateGenerationRequest request = TemplateGenerationRequest.fromString(columns.isEmpty() ? null
                : new Document(TemplateGenerationRequest.TEMPLATE_COLUMNS, columns.stream()
                        .map(c -> new Document(TemplateGenerationRequest.Column.FIELD, c)).toList()).toJson());
        final TemplateGeneratorController controller = new TemplateGeneratorController(ctx, table, request,
                (locale, ex, status) -> Response.status(status).entity(String.valueOf(ex.getMessage())).build());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            controller.new ResponseWriter().write(out);
        } catch (final WebApplicationException ex) {
            fail("Error " + ex.getResponse().getStatus() + ": " + ex.getResponse().getEntity());
        }
        System.out.write(out.toByteArray());
        System.out.flush();
    }

    /**
     * The REST call of a list view download: the request (nwTable or TableSchema, columns, MaximumRows), its query
     * (key "query", a filter) and application (key "Application", else the workspace's).
     */
    private static void listView(final NwContext ctx, final Document request) throws IOException, NwException {
        final Document filter = request.get("query", new Document());
        final DataExportListView view = new DataExportListView(new JwtTokenHandler(), request,
                new QueryGenerator(ctx, filter), request.get("Application") == null ? ctx.getApplication() : request.getString("Application"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        view.write(out);
        System.out.write(out.toByteArray());
        System.out.flush();
    }

    private static String arg(final List<String> args, final int index) {
        if (index >= args.size()) {
            fail(USAGE);
        }
        return args.get(index);
    }

    private static Document input(final List<String> args, final int index) throws IOException {
        return index < args.size() ? Document.parse(Files.readString(Path.of(args.get(index)))) : new Document();
    }

    /** The error's code and message, then those of its causes. */
    private static String describe(final Throwable ex) {
        final StringBuilder text = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            final ErrorCodeBase code = t instanceof NwException n ? n.getErrorCode()
                    : t instanceof NwRuntimeException r ? r.getErrorCode() : null;
            text.append(text.length() == 0 ? "" : "\n  caused by: ")
                    .append(code == null ? t.toString() : code.getResourceBundleKey() + " " + t.getMessage());
        }
        return text.toString();
    }

    private static IllegalStateException fail(final String message) {
        System.err.println(message);
        System.exit(1);
        return new IllegalStateException(message);
    }
}
