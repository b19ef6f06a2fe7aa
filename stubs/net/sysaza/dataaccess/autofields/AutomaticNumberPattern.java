/*
 * Stand-in for the platform's AutomaticNumberPattern: the automatic number of one table's data item. Every record of
 * the table shares one plain counter (no prefix or per-record pattern).
 */
package net.sysaza.dataaccess.autofields;

import org.bson.Document;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class AutomaticNumberPattern {
    private final String table;
    private final String dataItem;

    private AutomaticNumberPattern(final String table, final String dataItem) {
        this.table = table;
        this.dataItem = dataItem;
    }

    public static AutomaticNumberPattern load(final NwContext nwCtx, final String table, final String dataItem)
            throws NwException {
        return new AutomaticNumberPattern(table, dataItem);
    }

    public AutomaticNumberDefinition getDefinition(final Document record) throws NwException {
        return new AutomaticNumberDefinition(table, dataItem);
    }
}
