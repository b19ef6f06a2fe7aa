/* Stand-in for the platform's ErrorLogSeverity: how an error is logged. */
package net.sysaza.utilities.exceptions;

public enum ErrorLogSeverity {
    TRACE, INFO, ERROR
}
