/* Stand-in for the platform's NwDbTableTypeEntry: a table name with the BdmType it lives in. */
package net.sysaza.nwdb.nwdbimpl;

import java.util.AbstractMap;

import net.sysaza.dataaccess.BdmType;

public class NwDbTableTypeEntry extends AbstractMap.SimpleImmutableEntry<String, BdmType> {
    public NwDbTableTypeEntry(final String tableName, final BdmType bdmType) {
        super(tableName, bdmType);
    }
}
