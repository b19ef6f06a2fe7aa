/*
 * Reads the default currency once, at construction, from the data-import database and serves its
 * code and decimals. If the lookup returns an empty document, the fallback of USD with 2 decimals
 * is kept.
 */
package net.sysaza.quickimport.suppliers;

import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class NwCurrencyDefaulter implements CurrencyDefaulter {

    private String defaultCode = "USD";
    private Integer defaultDecimal = 2;

    public NwCurrencyDefaulter(NwContext nwCtx) {
        try {
            Document defaultCurrency = DataImportDbUtils.getCurrencyDefault(nwCtx);
            // Only a non-empty document replaces the fallbacks, and then both values come from it.
            if (!defaultCurrency.isEmpty()) {
                this.defaultCode = defaultCurrency.getString("CurrencyCode");
                this.defaultDecimal = defaultCurrency.getInteger("CurrencyDecimals");
            }
        } catch (NwException ex) {
            // A failed lookup aborts construction and is rethrown unchecked with the FATAL_ERROR
            // code.
            throw new QuickImportException(ex, QuickImportException.ErrorCode.FATAL_ERROR);
        }
    }

    @Override
    public int getDefaultDecimal() {
        return defaultDecimal;
    }

    @Override
    public String getDefaultCode() {
        return defaultCode;
    }
}
