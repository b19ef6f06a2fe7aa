/*
 * Loads the base settings and default currency once when it is built, then answers currency
 * questions during an import. Active currency codes are remembered after the first successful
 * check, so repeated codes query storage only once.
 */
package net.sysaza.dataimport.utils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DataImportCurrencyConfig {

  private final NwContext nwCtx;
  private final Document baseSetting;
  private final Document defaultCurrency;
  private final Set<String> activeCodes = new HashSet<>();

  /**
   * Both documents are read here, and the getters below assume they are non-null.
   */
  public DataImportCurrencyConfig(final NwContext nwCtx) throws NwException {
    this.nwCtx = nwCtx;
    this.baseSetting = DataImportDbUtils.getBaseSetting(nwCtx);
    this.defaultCurrency = DataImportDbUtils.getCurrencyDefault(nwCtx);
  }


  public boolean isMultiCurrency() {
    // Missing EnableMultipleCurrency counts as false.
    return baseSetting.getBoolean("EnableMultipleCurrency", false);
  }

  /**
   * Only positive results are cached, so an inactive or unknown code is queried again on every
   * call.
   */
  public boolean isNotActiveCode(final String code) throws NwException {
    if (activeCodes.contains(code)) {
      return false;
    }

    if (DataImportDbUtils.getActiveCurrencyCode(nwCtx, code) != null) {
      activeCodes.add(code);
      return false;
    }
    return true;
  }

  public @Nullable String getDefaultCode() {
    return defaultCurrency.getString("CurrencyCode");
  }

  /**
   * Returns any stored decimals value as text, for example the integer 2 as "2", or null when
   * absent.
   */
  public @Nullable String getDefaultDecimal() {
    final Object decimals = defaultCurrency.get("CurrencyDecimals");
    if (decimals == null) {
      return null;
    }
    return Objects.toString(decimals);
  }

}
