/*
 * Writes the Employee CSV template through the controller's ResponseWriter into a byte buffer and
 * compares the stripped text. Without a request, the header lists the importable fields minus the
 * disabled set; with a request, it lists only the requested columns. In both cases Salary expands
 * into its three currency sub-columns.
 */
package net.sysaza.quickimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import jakarta.ws.rs.core.Response;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.controller.TemplateGenerationRequest;
import net.sysaza.quickimport.controller.TemplateGeneratorController;

import org.junit.jupiter.api.Test;

/** The CSV template as the REST layer streams it: the importable fields, or only the requested columns. */
class TemplateGeneratorTest {

    /**
     * The lambda passed to the controller turns an error into a bare response with the given
     * status; strip() removes the trailing line break, so only the header line is compared.
     */
    private static String template(final TemplateGenerationRequest request, final Set<String> disabled)
            throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            new TemplateGeneratorController(ctx, "Employee", request,
                    (locale, ex, status) -> Response.status(status).build(), disabled).new ResponseWriter().write(out);
            return out.toString(StandardCharsets.UTF_8).strip();
        }
    }

    @Test
    void headerOfTheImportableFields() throws Exception {
        // Notes is left out because it is disabled, and Photo because it is a Picture; Salary
        // stands as three sub-columns.
        assertEquals("Name,Age,Active,StartDate,LastLogin,ShiftStart,BreakLength,"
                + "Salary.CurrencyCode,Salary.CurrencyValue,Salary.CurrencyDecimals,Dept",
                template(TemplateGenerationRequest.fromString(null), Set.of("Notes")));
    }

    @Test
    void onlyTheRequestedColumns() throws Exception {
        final String expected = "Name,Salary.CurrencyCode,Salary.CurrencyValue,Salary.CurrencyDecimals";
        // "Salary_amount" counts as the Salary field, so all three currency parts are listed
        // whatever the sub-name; the JSON request and the builder request must give the same
        // header.
        assertEquals(expected, template(TemplateGenerationRequest.fromString(
                "{columns: [{field: 'Name'}, {field: 'Salary_amount'}]}"), Set.of()));
        assertEquals(expected, template(new TemplateGenerationRequest()
                .addColumn(new TemplateGenerationRequest.Column().setField("Name"))
                .addColumn(new TemplateGenerationRequest.Column().setField("Salary_amount")), Set.of()));
    }
}
