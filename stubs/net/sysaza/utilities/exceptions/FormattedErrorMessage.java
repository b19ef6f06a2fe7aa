/* Stand-in for the platform's FormattedErrorMessage: one error message of a logic block's output. */
package net.sysaza.utilities.exceptions;

public class FormattedErrorMessage {
    private final String message;

    public FormattedErrorMessage(final String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
