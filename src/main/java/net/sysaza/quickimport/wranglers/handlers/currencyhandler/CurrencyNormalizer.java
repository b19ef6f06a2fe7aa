package net.sysaza.quickimport.wranglers.handlers.currencyhandler;

/**
 * This interface should be implemented to create a normalizer for a certain format. The normalized
 * output will be parsed as a simple Long of which the user will divide the result by 10^(decimal)
 * where (decimal) is an integer being used to specify its precision during database push.
 */
public interface CurrencyNormalizer {
    /**
     * Returns whole and fraction digits joined with no separator, with the fraction fixed to
     * exactly decimals digits.
     */
    String normalize(int decimals);
}
