/*
 * Runs the Workbench translation integration as a logic block: it derives the integration mode
 * from the input record, sends the record through processExport on EXPORT or processImport on
 * IMPORT, and in any other mode passes it on unchanged.
 */
package net.sysaza.translationintegration;

import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.integrationservice.IntegrationMode;
import net.sysaza.integrationservice.IntegrationUtils;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Logic Block wrapper for TranslationIntegration
 */
public class TranslationWBIntegrationLB extends LogicBlockBase {

	/**
	 * Perform TranslationIntegration processing based on Integration status and mode given in input Document
	 */
	@Override
	public @NonNull LogicBlockOutput execute(LogicBlockInput input) throws NwException {
		Document inputDoc = input.getInputRecordData();
		IntegrationMode mode = IntegrationUtils.deriveIntegrationMode(inputDoc);
		if (mode == IntegrationMode.EXPORT) {
			inputDoc = new TranslationWBIntegration().processExport(inputDoc);
		} else if (mode == IntegrationMode.IMPORT) {
			// A new TranslationWBIntegration is created on each call; it holds no fields, so the
			// two branches need no shared instance.
			inputDoc = new TranslationWBIntegration().processImport(inputDoc);
		}
		// Either process method returns the same record object it was given, altered in place, and
		// that object becomes the output record.
		return new LogicBlockOutputDefault.Builder().setOutputRecordData(inputDoc).build();
	}
}
