package net.sysaza.dataimport.exceptions;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.NwException;

public interface DataImportErrorCode extends ErrorCodeBase {

    boolean isFatal();

    DataImportErrorCode setFatal();

    static boolean isFatal(NwException e) {
        return e.getErrorCode() instanceof DataImportErrorCode && ((DataImportErrorCode)e.getErrorCode()).isFatal();
    }
}
