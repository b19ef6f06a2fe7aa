/*
 * Exposes a default currency code and a default number of decimals.
 */
package net.sysaza.quickimport.suppliers;

public interface CurrencyDefaulter {
    String getDefaultCode();

    int getDefaultDecimal();
}
