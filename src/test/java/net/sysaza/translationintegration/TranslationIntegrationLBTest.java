/*
 * Exercises two logic blocks that move translation text between chameleon fields and flat
 * integration fields: TranslationIntegrationLB for a translatable text record and
 * TranslationWBIntegrationLB for a workbench record. An export copies the chameleon values into
 * TranslationIntegrationSourceValue, TargetValue and Type. An import writes
 * TranslationIntegrationTargetValue back into the target chameleon and sets TranslationDirty. Each
 * block runs in two ways: found through ServiceLoader with the mode on the record, or looked up by
 * its LogicBlocks name through CallIntegrationLogicBlock with the mode passed separately.
 */
package net.sysaza.translationintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ServiceLoader;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.integrationservice.CallIntegrationLogicBlock;
import net.sysaza.integrationservice.IntegrationMode;
import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The translatable text and translation workbench logic blocks, as the start and as an import or export run them. */
class TranslationIntegrationLBTest {
    /**
     * Field names of the workbench record's source and target chameleons.
     */
    private static final String SOURCE_CHAM = "SourceValueChameleonDependent";
    private static final String TARGET_CHAM = "TranslationValueChameleonDependent";

    /** The start: the registered class, the mode on the record; the translation goes into the chameleon. */
    @Test
    void translatableTextImport() throws Exception {
        // The exported source value "Hello" equals the source chameleon's value, so the import is
        // not dirty. The chameleon keeps its name and type and only its Value becomes "Salut".
        final Document record = new Document("nwIntegrationMode", "IMPORT")
                .append("TranslationValueCham", cham("Text", "Bonjour")).append("TranslationSourceValueCham", cham("Text", "Hello"))
                .append("TranslationIntegrationSourceValue", "Hello").append("TranslationIntegrationTargetValue", "Salut");
        final Document out = start("TranslationIntegrationLB", record);
        assertEquals(cham("Text", "Salut"), out.get("TranslationValueCham"));
        assertEquals(false, out.get("TranslationDirty"));
    }

    /** The start: an export adds the type and both values; an import of them writes the translation back. */
    @Test
    void workbenchExportThenImport() throws Exception {
        // Exports a text source together with a target chameleon whose Value is null.
        final Document out = start("TranslationWBIntegrationLB", new Document("nwIntegrationMode", "EXPORT")
                .append(SOURCE_CHAM, cham("Text", "Blue chair")).append(TARGET_CHAM, cham("Text", null)));
        assertEquals("TEXT", out.get("TranslationIntegrationType"));
        assertEquals("Blue chair", out.get("TranslationIntegrationSourceValue"));
        // The null target value is exported as an empty string, not as null.
        assertEquals("", out.get("TranslationIntegrationTargetValue"));
        // The exported document itself becomes the import input, with the mode switched and a
        // translation filled in.
        out.append("nwIntegrationMode", "IMPORT").append("TranslationIntegrationTargetValue", "Silla azul");
        assertEquals(cham("Text", "Silla azul"), start("TranslationWBIntegrationLB", out).get(TARGET_CHAM));
        assertEquals(false, out.get("TranslationDirty"));
    }

    /** Through CallIntegrationLogicBlock: each mode, TEXT vs HTML vs NUMBER, the dirty flag, each TI- error. */
    @Test
    void rules() throws Exception {
        // Registers the two classes under the names TT and WB, which are the names
        // CallIntegrationLogicBlock looks up.
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "LogicBlocks",
                new Document("LogicBlock", "TT").append("ClassName", TranslationIntegrationLB.class.getName()),
                new Document("LogicBlock", "WB").append("ClassName", TranslationWBIntegrationLB.class.getName()));

        // translatable text: only an import changes the record; a changed source is dirty
        final Document text = new Document("TranslationValueCham", cham("Text", "Bonjour"))
                .append("TranslationSourceValueCham", cham("Text", "Hello"))
                .append("TranslationIntegrationSourceValue", "Hello!").append("TranslationIntegrationTargetValue", "Salut");
        // A copy taken before the export, so that equality afterwards proves the export left the
        // record untouched.
        final Document unchanged = new Document(text);
        CallIntegrationLogicBlock.callLogicBlock(ctx, "TT", "Texts", text, IntegrationMode.EXPORT);
        assertEquals(unchanged, text);
        // The exported source "Hello!" differs from the chameleon's "Hello", so the import sets
        // TranslationDirty to true and still writes "Salut".
        CallIntegrationLogicBlock.callLogicBlock(ctx, "TT", "Texts", text, IntegrationMode.IMPORT);
        assertEquals(true, text.get("TranslationDirty"));
        assertEquals(cham("Text", "Salut"), text.get("TranslationValueCham"));
        // Here the mode travels as an argument, and afterwards the record carries no
        // nwIntegrationMode key.
        assertFalse(text.containsKey("nwIntegrationMode"));

        // workbench: a rich text is HTML; an imported changed source is dirty; a number is NUMBER
        final Document html = new Document(SOURCE_CHAM, cham("TextEditor", "<p>Hi</p>"))
                .append(TARGET_CHAM, cham("TextEditor", "<p>Hola</p>"));
        // TextEditor chameleons export as HTML, and the target markup is exported as it is.
        CallIntegrationLogicBlock.callLogicBlock(ctx, "WB", "Texts", html, IntegrationMode.EXPORT);
        assertEquals("HTML", html.get("TranslationIntegrationType"));
        assertEquals("<p>Hola</p>", html.get("TranslationIntegrationTargetValue"));
        html.append("TranslationIntegrationSourceValue", "<p>Hi!</p>").append("TranslationIntegrationTargetValue", "<p>Olá</p>");
        // The source came back as <p>Hi!</p> instead of <p>Hi</p>, so the record is dirty, and the
        // target chameleon keeps its TextEditor type.
        CallIntegrationLogicBlock.callLogicBlock(ctx, "WB", "Texts", html, IntegrationMode.IMPORT);
        assertEquals(true, html.get("TranslationDirty"));
        assertEquals(cham("TextEditor", "<p>Olá</p>"), html.get(TARGET_CHAM));
        // A Number chameleon exports as NUMBER, and its double 12.5 becomes the text "12.5".
        final Document number = new Document(SOURCE_CHAM, cham("Number", 12.5)).append(TARGET_CHAM, cham("Number", null));
        CallIntegrationLogicBlock.callLogicBlock(ctx, "WB", "Texts", number, IntegrationMode.EXPORT);
        assertEquals("NUMBER", number.get("TranslationIntegrationType"));
        assertEquals("12.5", number.get("TranslationIntegrationSourceValue"));

        // the errors: TI-0001 a date, TI-0002 no chameleon, TI-0003 no source value, TI-0004/5 import needs
        assertEquals("TI-0001", error(ctx, "WB", IntegrationMode.EXPORT, new Document(SOURCE_CHAM, cham("Date", "2024-05-01"))
                .append(TARGET_CHAM, cham("Date", null))));
        // Without a source chameleon the export fails with TI-0002.
        assertEquals("TI-0002", error(ctx, "WB", IntegrationMode.EXPORT, new Document(TARGET_CHAM, cham("Text", "x"))));
        // Without a target chameleon the export also fails with TI-0002.
        assertEquals("TI-0002", error(ctx, "WB", IntegrationMode.EXPORT, new Document(SOURCE_CHAM, cham("Text", "x"))));
        // An empty source text counts as no source value, which gives TI-0003.
        assertEquals("TI-0003", error(ctx, "WB", IntegrationMode.EXPORT, new Document(SOURCE_CHAM, cham("Text", ""))
                .append(TARGET_CHAM, cham("Text", "x"))));
        // A workbench import with no target chameleon fails with TI-0004.
        assertEquals("TI-0004", error(ctx, "WB", IntegrationMode.IMPORT, new Document(SOURCE_CHAM, cham("Text", "x"))
                .append("TranslationIntegrationTargetValue", "y")));
        // A target chameleon with no TranslationIntegrationTargetValue fails with TI-0005.
        assertEquals("TI-0005", error(ctx, "WB", IntegrationMode.IMPORT, new Document(TARGET_CHAM, cham("Text", "x"))));
        // The translatable text block applies the same two checks: no TranslationValueCham gives
        // TI-0004, and an empty target value counts as missing and gives TI-0005.
        assertEquals("TI-0004", error(ctx, "TT", IntegrationMode.IMPORT, new Document("TranslationIntegrationTargetValue", "y")));
        assertEquals("TI-0005", error(ctx, "TT", IntegrationMode.IMPORT, new Document("TranslationValueCham", cham("Text", "x"))
                .append("TranslationIntegrationTargetValue", "")));
    }

    private static Document cham(final String type, final Object value) {
        // Every chameleon is named Description; its DataItemType decides the exported integration
        // type.
        return new Document("DataItemName", "Description").append("DataItemType", type).append("Value", value);
    }

    /** Runs a logic block class as the start does: found among the registered ones by its simple name. */
    private static Document start(final String lb, final Document record) throws NwException {
        // Matches registered providers by simple name through Provider::type, so no provider is
        // instantiated. orElseThrow fails the test if the class is not registered. Each call opens
        // its own in-memory workspace, and no LogicBlocks record is needed.
        final Class<? extends LogicBlockBase> lbClass = ServiceLoader.load(LogicBlockBase.class).stream()
                .map(ServiceLoader.Provider::type).filter(c -> c.getSimpleName().equals(lb)).findFirst().orElseThrow();
        return LogicBlockBase.run(NwContext.open(Workspace.inMemory()), lbClass,
                new LogicBlockInputDefault.Builder().setInputRecordData(record).build()).getOutputRecordData();
    }

    private static String error(final NwContext ctx, final String lb, final IntegrationMode mode, final Document record) {
        final NwException ex = assertThrows(NwException.class,
                () -> CallIntegrationLogicBlock.callLogicBlock(ctx, lb, "Texts", record, mode));
        // CallIntegrationLogicBlock wraps the block's failure in an NwException. The cause is the
        // block's NwRuntimeException, and its error code's resource bundle key is the TI- code
        // compared by the caller.
        return ((NwRuntimeException) ex.getCause()).getErrorCode().getResourceBundleKey();
    }
}
