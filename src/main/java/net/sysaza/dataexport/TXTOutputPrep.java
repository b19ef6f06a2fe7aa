/*
 * Prepares one fetched record for text-file output. Each configured formatting logic block runs
 * against the record document in list order, then the table's file output sets the file name and
 * processes the entry. Whether this succeeds or throws an NwException, a record with a non-empty
 * nwId is queued with the driver's update handler for the post-export record updates.
 */
package net.sysaza.dataexport;

import java.util.List;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

class TXTOutputPrep extends FileOutputPrep {

    TXTOutputPrep(final DataExportDriver driver, final NwContext nwCtx) {
        super(driver, nwCtx);
    }

    @Override
    void processRecord(final DataExportResultObject recordToExport, final int rowsFetched) throws NwException {
        final ExportFileOutput output = recordToExport.getCurrentTableRecordIsOver().output;

        final Document entry = recordToExport.getSingleResultItem();
        final List<ExportLogicBlockTextObject> docList = this.driver.getExportObject().getExportLogicBlockTextObjects();
        // Read before the try so the failure path can also decide whether to queue the record.
        final String nwId = entry.getString("nwId");

        try {
            // An empty logic-block list is an error for text output, not a no-op.
            if (docList.isEmpty()) {
                throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.LOGIC_BLOCK_LIST_EMPTY, new String[] {});
            }

            for (final ExportLogicBlockTextObject logicBlock : docList) {
                final String lbString = logicBlock.getFormattingLogicBlock();
                if (lbString == null) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.LOGIC_BLOCK_IN_LIST_EMPTY, new String[] {});
                }
                DataExportUtils.callLogicBlock(this.nwCtx, lbString, logicBlock.getLbTable(), entry);
                // The logic-block call reports failure through the context's error document rather
                // than by throwing, so any entry there stops the record, naming the failing block.
                if (!this.nwCtx.getErrorDoc().isEmpty()) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.LB_FAILURE, new String[] { lbString });
                }
            }

            // The file name is set from the entry and the row count before the entry is processed.
            output.setFileName(entry, rowsFetched);
            output.process(this.nwCtx, entry);

            // A null or empty nwId means there is nothing to mark, so the record is not queued.
            if (StringUtils.isNotEmpty(nwId)) {
                this.driver.getUpdateRecordHandler().addToMappedRecordsToUpdate(entry, recordToExport.getCurrentTableRecordIsOver());
            }
        } catch (NwException ex) {
            // Failed records are queued as well, then the same exception is rethrown to the
            // caller.
            if (StringUtils.isNotEmpty(nwId)) {
                this.driver.getUpdateRecordHandler().addToMappedRecordsToUpdate(entry, recordToExport.getCurrentTableRecordIsOver());
            }
            throw ex;
        }
    }

}
