/* Stand-in for the platform's NwSysDBException: a database error; a clash on nwId is DUPLICATE_KEY. */
package net.sysaza.nwdb;

import java.sql.SQLException;

import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public class NwSysDBException extends NwSysException {
    public NwSysDBException(final NwSysDBException.ErrorCode errorCode, final String... args) {
        super(errorCode, args);
    }

    public NwSysDBException(final Throwable cause, final NwSysDBException.ErrorCode errorCode, final String... args) {
        super(cause, errorCode, args);
    }

    /** The platform's error for an SQL failure: 23505 (unique key) is DUPLICATE_KEY. */
    public static NwSysDBException of(final SQLException ex) {
        return new NwSysDBException(ex, "23505".equals(ex.getSQLState()) ? ErrorCode.DUPLICATE_KEY : ErrorCode.SQL_ERROR,
                ex.getMessage());
    }

    public enum ErrorCode implements StandInErrorCode {
        DUPLICATE_KEY, SQL_ERROR;
    }
}
