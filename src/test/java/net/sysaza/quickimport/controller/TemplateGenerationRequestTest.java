/*
 * Parses a JSON request and checks that getColumnSet reduces "Salary_CurrencyValue" to "Salary",
 * that toJson followed by fromString keeps the full field name, and that an empty string gives an
 * empty column set.
 */
package net.sysaza.quickimport.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** A template request names its columns by field; a sub-field column (Field_Sub) counts as its field. */
class TemplateGenerationRequestTest {

    @Test
    void requestReadsColumnsAndSurvivesTheRoundTrip() {
        final TemplateGenerationRequest request = TemplateGenerationRequest
                .fromString("{\"columns\": [{\"field\": \"Name\"}, {\"field\": \"Salary_CurrencyValue\"}]}");
        // The set holds base field names, so the suffix after the underscore is dropped.
        assertEquals(Set.of("Name", "Salary"), request.getColumnSet());

        final TemplateGenerationRequest again = TemplateGenerationRequest.fromString(request.toJson());
        // getFieldName keeps the full column name, suffix included.
        assertEquals("Salary_CurrencyValue", again.getColumns().get(1).getFieldName());
        assertTrue(TemplateGenerationRequest.fromString("").getColumnSet().isEmpty());
    }
}
