/* Stand-in for the platform's secret store: the stored value of a credential is the credential itself. */
package net.sysaza.utilities;

public final class EncryptData {
    private EncryptData() {
    }

    public static String getDecryptedValue(final String fieldName, final Object encryptedValue) {
        return encryptedValue == null ? null : encryptedValue.toString();
    }
}
