/*
 * Builds a currency document from three mapped parts of one field: decimals, code and amount text.
 * Decimals and code are cast with the supplier's currency defaulter getters as fallbacks. The
 * amount text is then turned into a plain digit string scaled by the resolved decimals and parsed
 * as a Long. The result stores the value, code and decimals together, or is null when the amount
 * does not parse.
 */
package net.sysaza.quickimport.wranglers.handlers.currencyhandler;

import java.util.Objects;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.CurrencyDefaulter;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToIntegerCaster;
import net.sysaza.quickimport.wranglers.casters.StringToLongCaster;
import net.sysaza.quickimport.wranglers.casters.StringToTextCaster;
import net.sysaza.quickimport.wranglers.handlers.DataHandler;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CurrencyHandler implements DataHandler {
    private static CurrencyHandler INSTANCE;

    private final StringToTextCaster codeCaster;
    private final StringToLongCaster valueCaster;
    private final StringToIntegerCaster decimalsCaster;

    private CurrencyHandler() {
        this.codeCaster = StringToTextCaster.getInstance();
        this.valueCaster = StringToLongCaster.getInstance();
        this.decimalsCaster = StringToIntegerCaster.getInstance();
    }

    public static CurrencyHandler getInstance() {
        if (INSTANCE == null) INSTANCE = new CurrencyHandler();
        return INSTANCE;
    }

    @Override
    public @Nullable Document handle(@NonNull FieldInfo field, @NonNull MappedOutput data,
                                     @Nullable SupplierService supplier) {
        // The interface lets supplier be null, but this handler needs its defaulter, so a missing
        // one throws NullPointerException with this message.
        Objects.requireNonNull(supplier, "Currency handler requires a nonnull supplier.");

        CurrencyDefaulter defaulter = supplier.getCurrencyDefaulter();
        Objects.requireNonNull(defaulter, "Currency handler requires a nonnull defaulter.");

        String fieldName = field.getFieldName();
        MappedOutputValue output = data.getStrict(fieldName);

        // Decimals must be settled before normalizing, because the fraction is cut or padded to
        // exactly this many digits. With decimals 0, "12.99" becomes "12" and is truncated, not
        // rounded.
        Integer decimal =
                this.decimalsCaster.cast(
                        output.get("CurrencyDecimals"),
                        defaulter::getDefaultDecimal
                );
        Objects.requireNonNull(decimal, "Decimal cannot be null.");

        String code = this.codeCaster.cast(
                output.get("CurrencyCode"),
                defaulter::getDefaultCode
        );
        Objects.requireNonNull(code, "Code cannot be null.");

        // Current implementation only supports the United States Standard Format.
        String normalizedValue =
                new USDCurrencyNormalizer(output.get("CurrencyValue")).normalize(decimal);
        // Empty amount text makes normalize return null rather than a digit string.
        Long value = this.valueCaster.cast(normalizedValue);

        // The stored value is the amount times 10^decimals, so 123450 with decimals 2 means
        // 1234.50.
        return value == null ? null : new Document()
                .append("CurrencyValue", value)
                .append("CurrencyCode", code)
                .append("CurrencyDecimals", decimal);
    }
}
