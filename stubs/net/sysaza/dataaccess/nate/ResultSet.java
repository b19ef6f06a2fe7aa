/* Stand-in for the platform's record-service ResultSet: the fetched records of one table, in order. */
package net.sysaza.dataaccess.nate;

import java.util.Iterator;

import org.bson.Document;

import net.sysaza.utilities.exceptions.NwException;

public class ResultSet implements java.util.Iterator<NateRecord>, AutoCloseable {
    private final String table;
    private final Iterator<Document> records;

    ResultSet(final String table, final Iterator<Document> records) {
        this.table = table;
        this.records = records;
    }

    public boolean hasNext() {
        return records.hasNext();
    }

    public NateRecord next() {
        return new NateRecord(table, records.next());
    }

    /** The records are already read: nothing is held open. */
    public void close() throws NwException {
    }
}
