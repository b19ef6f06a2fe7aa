package net.sysaza.quickimport.suppliers;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;

import org.checkerframework.checker.nullness.qual.NonNull;

@FunctionalInterface
interface NwFieldSupplier {

    boolean supply(NwContext nwCtx, DataDictBuilder di, TableInfo tableInfo);

    static FieldInfo.Builder initFieldBuilder(@NonNull DataDictBuilder di) {
        String fieldName = di.getName();
        DataItemType fieldType = di.getDataItemType();
        return new FieldInfo.Builder()
                .setFieldName(fieldName)
                .setFieldType(fieldType)
                .setIsDuration(di.isDuration());
    }
}
