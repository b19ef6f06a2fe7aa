/*
 * Stand-in for the platform's SystemLibraryMethod: a Java method that logic blocks call by its MethodType. The
 * modules register theirs in META-INF/services; the start finds them with java.util.ServiceLoader.
 */
package net.sysaza.dataaccess.logicblocks;

import java.util.Collection;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public interface SystemLibraryMethod {
    Collection<SystemLibraryMethod.MethodType> getTypes();

    Document execute(SystemLibraryMethod.MethodType type, NwContext nwCtx, Document inDoc) throws NwException;

    enum MethodType {
        CORE_TO_TENANT_DATA_EXPORT_RUNS, CORE_TO_TENANT_DATA_IMPORT_RUNS, CORE_TO_TENANT_GLOBAL_SEARCHES,
        CORE_TO_TENANT_XREF, DATA_EXPORT, DATA_EXPORT_LOAD, DATA_EXPORT_SORT, DATA_IMPORT,
        DATA_IMPORT_PREVIEW_FILE_ARCHIVE, GET_DATA_EXPORT_RUN, PROCESS_USER_INTEGRATIONS, TENANT_MIGRATION_EXECUTE;
    }
}
