/* Stand-in for the platform's legacy NwInsert: inserts one record through the record service (NateService). */
package net.sysaza.dataaccess;

import org.bson.Document;

import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class NwInsert {
    private final NwContext nwCtx;
    private final String table;
    private final Document record;
    private String insertedId;

    public NwInsert(final NwContext nwCtx, final String table, final Document record) throws NwException {
        this.nwCtx = nwCtx;
        this.table = table;
        this.record = record;
    }

    public void insert() throws NwException {
        insertedId = NateService.getService().createInsertOperation(nwCtx,
                new NateRecord.Builder().table(table).dataDocument(record).build()).execute().getNwId();
    }

    public String getInsertedId() {
        return insertedId;
    }
}
