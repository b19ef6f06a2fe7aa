package net.sysaza.quickimport.wranglers.handlers.currencyhandler;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The United States Standard Format Normalizer is responsible for converting the value into a
 * format the handler can parse in accordance with itself. The format specifies the value will be
 * written like thus: $100,000,000.00. The comma are treated as if they did not exist, while the
 * decimal point splits the value into two portions: whole and decimal. The dollar sign is removed.
 *
 * Example:
 *
 * $100,000,000.00 -> 100,000,000.00 -> 100000000.00 -> ["100000000", "00"] -> ["100000000",
 * "00000"] -> ["100000000", "00000"] -> 10000000000000.
 *
 */
class USDCurrencyNormalizer implements CurrencyNormalizer {
    /**
     * Every character this pattern matches is deleted by clean.
     */
    static final String US_STANDARD_FORMAT = "[^0-9[-].]";
    static final String PERIOD = ".";

    private final String rawValue;

    USDCurrencyNormalizer(@Nullable String value) {
        this.rawValue = value;
    }

    @Override
    public String normalize(int decimals) {
        // If the value is empty, return null. Null information should be dealt with outside of this
        // normalizer.
        if (StringUtils.isEmpty(this.rawValue)) return null;
        // Without any digit it is no amount: handed on as it is, for the caster to reject.
        if (!StringUtils.containsAny(this.rawValue, "0123456789")) return this.rawValue;

        return join(
                pad(
                        split(
                                clean(this.rawValue)
                        ),
                        decimals
                )
        );
    }

    static @NonNull String clean(@NonNull String value) {
        return value.replaceAll(US_STANDARD_FORMAT, "");
    }

    static @NonNull String[] split(@NonNull String value) {
        String[] parts = new String[2];

        // With no period the fraction is empty, so "100" with 2 decimals becomes "10000". Only the
        // first period splits, so any later period stays in the fraction.
        parts[0] = StringUtils.substringBefore(value, PERIOD);
        parts[1] = StringUtils.substringAfter(value, PERIOD);

        return parts;
    }

    /**
     * Changes the given array in place and returns that same array.
     */
    static @NonNull String[] pad(@NonNull String[] values, int pad) {
        String right = values[1];
        // The fraction is cut, not rounded, then filled with zeros: "345" with 2 gives "34", and
        // "5" with 2 gives "50". With 0 decimals, only the whole part remains.
        values[1] = StringUtils.rightPad(StringUtils.left(right, pad), pad, "0");

        return values;
    }

    static @NonNull String join(@NonNull String[] parts) {
        // ["12", "50"] joins to "1250".
        return String.join(StringUtils.EMPTY, parts);
    }
}
