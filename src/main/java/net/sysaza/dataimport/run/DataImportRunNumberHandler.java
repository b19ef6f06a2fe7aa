package net.sysaza.dataimport.run;

import net.sysaza.dataaccess.autofields.AutomaticNumberDefinition;
import net.sysaza.dataaccess.autofields.AutomaticNumberPattern;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Static helper that gives a run a fresh run number when it moves on to another file.
 */
public class DataImportRunNumberHandler {

    private DataImportRunNumberHandler() {
        // Prevents Instantiation
    }

    /**
     * Nothing happens until rows have been processed and a file has been closed, so the first file
     * keeps its original number. Each later call draws the next DataImportRunNumber and keeps the
     * same runId.
     */
    public static void handleRunNumber(NwContext nwCtx, DataImportRun currentRun) throws NwException {

        // only assign a new run number once rows and at least one file have already been processed
        if (currentRun.getTotalRowsProcessed() > 0 &&
                currentRun.getFilesProcessed() > 0) {

            // retrieve the current run doc
            Document runDocument = DataImportDbUtils.getRunDocument(nwCtx, currentRun.getRunId());

            // load the auto number pattern and get the definition
            AutomaticNumberPattern newRunAutoNumberHandler = AutomaticNumberPattern.load(nwCtx,
                    "DataImportRuns", "DataImportRunNumber");

            // The numbering definition is chosen from the stored run document, so the document
            // must already exist for this runId.
            AutomaticNumberDefinition newRunNumberHandler = newRunAutoNumberHandler.getDefinition(runDocument);

            //Get the new run number
            int newRunNumber = newRunNumberHandler.incrementAndGet(nwCtx);

            // Update the current run number
            currentRun.setRunData(currentRun.getRunId(), newRunNumber);
            currentRun.addMessage("This Data Import has started processing another file. The run number for this file is " + newRunNumber + ".");
        }
    }
}
