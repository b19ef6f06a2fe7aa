/*
 * Detects header-detail groups for imports whose transaction scope requires all details of a
 * header to succeed. The constructor checks the context: for a header-detail import with
 * ALL_DETAILS_MUST_SUCCEED it requires a header table, rejects attachment mappings, loads the
 * header table's dictionary items and sets the flag; in any other case the flag stays false and no
 * fields are loaded. newHeaderDetail must see rows in file order, since it compares each row's
 * header values with the previous row's. It resets the row counter when a new group starts, and
 * increment and reset manage that counter in between.
 */
package net.sysaza.dataimport.utils;

import java.util.Map;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportTransactionScopeHD;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportHeaderDetail {
    private DataImportContext diCtx;
    private Map<String, DataDictBuilder> headerFields;

    private int currentHDRow = 0;

    /**
     * Starts as null, so the first row always counts as a new header, because a built Document
     * never equals null.
     */
    private Document previousHeader = null;

    private boolean allDetailsMustSucceed = false;

    public DataImportHeaderDetail(DataImportContext diCtx) throws NwException {
        this.diCtx = diCtx;
        configureHeaderDetail();
    }

    public boolean allDetailsMustSucceed() {
        return allDetailsMustSucceed;
    }

    public boolean someDetailsCanFail() {
        return !allDetailsMustSucceed;
    }

    public int getCurrentHDRow() {
        return currentHDRow;
    }

    public void increment(int inc) {
        this.currentHDRow += inc;
    }

    public void reset() {
        this.currentHDRow = 0;
    }

    private void configureHeaderDetail() throws NwException {
        String headerTable = diCtx.getHeaderTable();
        if (diCtx.isHeaderDetail() && diCtx.getTransactionScopeHD() == DataImportTransactionScopeHD.ALL_DETAILS_MUST_SUCCEED) {
            if (headerTable == null || headerTable.isEmpty()) {
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.MUST_HAVE_HEADER_TABLE_IF_ALL_DETAILS_MUST_SUCCEED);
            }
            if (!diCtx.getAttachmentMappings().isEmpty()) {
                throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.ATTACHMENT_NOT_SUPPORTED_FOR_TRANSACTION_BOUNDARY,
                        diCtx.getTransactionScopeHD().getValue());
            }
            headerFields = DataImportDbUtils.getDataItems(diCtx.getNwCtx(), headerTable);
            allDetailsMustSucceed = true;
        }
    }

    public boolean newHeaderDetail(Document rowToInsert) {
        // isNewHDHeader runs only when the flag is set, which is also the only case where
        // headerFields is loaded. It runs before rowsCannotFail is checked, so previousHeader is
        // updated even when this method returns false.
        if (allDetailsMustSucceed && isNewHDHeader(rowToInsert) && !diCtx.rowsCannotFail()) {
            this.currentHDRow = 0;
            return true;
        }
        return false;
    }

    /**
     * Example: with header fields {Code}, row {Code:A, Line:1} gives header {Code:A} and is new;
     * the next row {Code:A, Line:2} gives the same header and is not new; {Code:B, Line:1} starts
     * a new group.
     */
    private boolean isNewHDHeader(Document recordToInsert) {
        Document header = new Document();
        for (Map.Entry<String, Object> entry : recordToInsert.entrySet()) {
            String dataItemName = entry.getKey();
            // System info fields are left out so that they never split a group.
            if (headerFields.containsKey(dataItemName) && !diCtx.isSystemInfoField(dataItemName))
                header.put(dataItemName, recordToInsert.get(dataItemName));
        }
        if (header.equals(previousHeader))
            return false;
        else {
            this.previousHeader = header;
            return true;
        }
    }
}
