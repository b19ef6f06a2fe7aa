/*
 * Produces the field description, as a TableInfo, for a named table.
 */
package net.sysaza.quickimport.suppliers;

import net.sysaza.quickimport.core.TableInfo;

public interface TableInfoSupplier {

    TableInfo supply(String table);
}
