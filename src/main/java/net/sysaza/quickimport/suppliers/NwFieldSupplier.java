/*
 * Contract for turning one data dictionary item into field entries on a TableInfo and returning
 * whether the item was handled. initFieldBuilder gives every supplier a builder that already
 * carries the item's name, type and duration flag.
 */
package net.sysaza.quickimport.suppliers;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;

import org.checkerframework.checker.nullness.qual.NonNull;

@FunctionalInterface
interface NwFieldSupplier {

    boolean supply(NwContext nwCtx, DataDictBuilder di, TableInfo tableInfo);

    static FieldInfo.Builder initFieldBuilder(@NonNull DataDictBuilder di) {
        return new FieldInfo.Builder()
                .setFieldName(di.getName())
                .setFieldType(di.getDataItemType())
                .setIsDuration(di.isDuration());
    }
}
