/*
 * Streams a CSV template for a table as an HTTP response body. A ResponseWriter loads the table's
 * field metadata without the disabled fields and keeps only fields whose parent or own name is in
 * the request's column set. It then writes those fields through CSVTemplateGenerator. Failures
 * during writing are turned into an error response by the caller-supplied
 * ProcessExceptionResponse.
 */
package net.sysaza.quickimport.controller;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.suppliers.NwTableInfoSupplier;
import net.sysaza.quickimport.template.CSVTemplateGenerator;
import net.sysaza.quickimport.template.TemplateGenerator;

public class TemplateGeneratorController {
    private final NwContext nwCtx;
    private final String table;
    private final TemplateGenerationRequest request;
    private final ProcessExceptionResponse processEx;
    private final Set<String> disabledFields;

    public TemplateGeneratorController(final NwContext nwCtx, final String table, final TemplateGenerationRequest request, final ProcessExceptionResponse processEx) {
        // With this form, no fields are disabled.
        this(nwCtx, table, request, processEx, Collections.emptySet());
    }

    public TemplateGeneratorController(final NwContext nwCtx, final String table, final TemplateGenerationRequest request, final ProcessExceptionResponse processEx, final Set<String> disabledFields) {
        this.nwCtx = nwCtx;
        this.table = table;
        this.request = request;
        this.processEx = processEx;
        this.disabledFields = disabledFields;
    }

    public class ResponseWriter implements StreamingOutput {
        /**
         * The field info is computed when the writer is constructed, not inside write, so errors
         * here escape write's handler. An empty column set keeps every field.
         */
        final TableInfo tableInfo = new NwTableInfoSupplier(nwCtx, disabledFields).supply(table)
                .getFilteredCopy(fieldInfo -> TableInfo.containsParentField(fieldInfo, request.getColumnSet()));

        public void write(final OutputStream outputIn) throws IOException, WebApplicationException {
            final TemplateGenerator generator = new CSVTemplateGenerator();
            // The stream is closed after generation. Any exception, including one thrown on close,
            // becomes a WebApplicationException whose response processEx builds from the context
            // locale and status 500.
            try (final OutputStream output = outputIn) {
                generator.generate(tableInfo, output);
            }  catch (Exception ex) {
                throw new WebApplicationException(processEx.process(nwCtx.getLocale(), ex, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()));
            }
        }
    }

    public interface ProcessExceptionResponse{
        Response process(final Locale locale, final Throwable ex, final int status);
    }
}
