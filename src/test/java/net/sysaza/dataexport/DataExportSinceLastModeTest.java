/*
 * Checks DataExportSinceLastMode.getExportRunLastDate against DataExportRuns records of several
 * exports, some with empty or missing dates.
 */
package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The last export run is the newest non-empty ExportLastRecordDateTime of that export (sorted descending, one page). */
class DataExportSinceLastModeTest {
    @Test
    void lastRunDateIsTheNewestOfThatExport() throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // The dates are fixed-width ISO strings, so text order is time order; the empty and
        // missing values and the newer Items run must all be ignored for Orders.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "DataExportRuns",
                new Document("ExportName", "Orders").append("ExportLastRecordDateTime", "2024-03-01T10:00:00"),
                new Document("ExportName", "Orders").append("ExportLastRecordDateTime", "2024-05-20T08:30:00"),
                new Document("ExportName", "Orders").append("ExportLastRecordDateTime", ""),
                new Document("ExportName", "Orders"),
                new Document("ExportName", "Items").append("ExportLastRecordDateTime", "2025-01-01T00:00:00"),
                new Document("ExportName", "Orders").append("ExportLastRecordDateTime", "2024-04-11T23:59:59"));

        // 2024-05-20T08:30:00 is the latest of the three Orders dates, though it was inserted
        // second.
        assertEquals("2024-05-20T08:30:00", DataExportSinceLastMode.getExportRunLastDate(ctx, "Orders"));
        // An export with no run yields null.
        assertNull(DataExportSinceLastMode.getExportRunLastDate(ctx, "Customers"));
    }
}
