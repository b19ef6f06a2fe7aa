package net.sysaza.dataimport.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportMode;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Data import definitions read from their records and written back: enums by their stored values, hooks, lists. */
class DataImportModelsTest {

    @Test
    void mappingReadsEnumsByValueAndRunsItsHooks() throws NwException {
        // The stored null profile holds a token made of two quote marks. Reading turns that token
        // into an empty string, and writing restores it.
        final DataImportMappingsObject mapping = DataImportMappingsObject.fromDoc(new Document()
                .append("DataImportMappingType", "Constant")
                .append("DataImportMappingSpecialType", "Multi-Select List Lookup")
                .append("DataImportMappingTableSchemaField", "Colours")
                .append("DataImportMappingsNullProfile", List.of("\"\"", "N/A")));
        // The record holds each enum's display value, such as Constant or Multi-Select List
        // Lookup, not the constant name, so the lookup goes by stored value.
        assertEquals(DataImportHeaderType.CONSTANT, mapping.getHeaderType());
        assertEquals(DataImportSpecialMappingType.MULTI_SELECT, mapping.getSpecialType());
        assertEquals(List.of("", "N/A"), mapping.getNullProfileRaw()); // post-deserialization hook
        assertTrue(mapping.allowMissingFiles()); // absent key: the field keeps its initial value

        // Writing back must emit the same display strings, so a read and write cycle leaves the
        // record's values unchanged.
        final Document doc = mapping.toDoc();
        assertEquals("Constant", doc.get("DataImportMappingType"));
        assertEquals("Multi-Select List Lookup", doc.get("DataImportMappingSpecialType"));
        // Compared with the input list exactly, so the quotes removed on read must come back on
        // write.
        assertEquals(List.of("\"\"", "N/A"), doc.get("DataImportMappingsNullProfile")); // pre-serialization hook
    }

    /**
     * Neither unrecognised text nor an empty string throws. Each enum picks its own fallback:
     * INVALID for the header type and EMPTY for the special type.
     */
    @Test
    void unknownStoredValuesFallBackAsEachEnumSays() throws NwException {
        final DataImportMappingsObject mapping = DataImportMappingsObject.fromDoc(new Document()
                .append("DataImportMappingType", "Sideways").append("DataImportMappingSpecialType", ""));
        assertEquals(DataImportHeaderType.INVALID, mapping.getHeaderType());
        assertEquals(DataImportSpecialMappingType.EMPTY, mapping.getSpecialType());
    }

    @Test
    void templateReadsSubTablesIntoTypedListsAndConvertsNumbers() throws NwException {
        // DataImportMode is stored by constant name here, and the offset is stored as the text 5.
        final DataImportTemplatesObject template = DataImportTemplatesObject.fromDoc(new Document()
                .append("DataImportName", "Staff")
                .append("DataImportMode", "UPDATE")
                .append("DataImportOffset", "5")
                .append("DataImportMappings", List.of(new Document("DataImportMappingColumnSpecifier", "Name")))
                .append("DataImportAttachmentMappings", List.of(new Document("DataImportMappingFolder", "docs")))
                .append("DataImportLogicBlocks", List.of(new Document("DataImportLogicBlock", "Check")
                        .append("DataImportLogicBlockProcessType", "PRE_PROCESS"))));
        assertEquals(DataImportMode.UPDATE, template.getImportMode());
        // fromDoc must convert the stored string into the int 5.
        assertEquals(5, template.getOffset());
        // The Document never sets this flag, yet it reads true, so a template ignores unmapped
        // columns by default.
        assertTrue(template.isIgnoreUnmappedCols());
        // The mapping's DataImportMappingColumnSpecifier value comes back as its source field.
        assertEquals("Name", template.getMappings().get(0).getSourceField());
        // Checks the element's runtime class, not only the static type of the list.
        assertInstanceOf(DataImportAttachmentMappingsObject.class, template.getAttachmentMappings().get(0));
        assertEquals("docs", template.getAttachmentMappings().get(0).getMappingFolder());
        assertEquals(LogicBlockProcessType.PRE_PROCESS, template.getLogicBlocks().get(0).getProcessType());
    }
}
