/*
 * Turns mapped currency columns into a document holding an integer value, its decimal count and
 * its currency code. addPart files each part by its currency sub-type. postSetup then requires
 * exactly one value part and fills a missing code or decimals part with the configured default,
 * which is allowed only in single-currency setups. process reads the three parts, checks that the
 * code is active, and scrubs the text into a whole-number string of minor units.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import static java.lang.String.format;
import static java.util.regex.Matcher.quoteReplacement;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.Currency.CODE;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.Currency.DECIMALS;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.Currency.INVALID;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.Currency.VALUE;
import static net.sysaza.dataimport.enums.specialmappingsubtypes.Currency.VALUE_DECIMAL;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.AMBIGUOUS_CURRENCY_CODE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.AMBIGUOUS_CURRENCY_DECIMAL;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.CURRENCY_HAS_NO_MAPPED_VALUE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.CURRENCY_HAS_NO_SUB_FIELD;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.CURRENCY_HAS_TWO_MAPPED_VALUE_TYPES;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.INACTIVE_CURRENCY_CODE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NO_DEFAULT_CURRENCY_CODE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException.ErrorCode.NO_DEFAULT_CURRENCY_DECIMAL;

import java.util.EnumMap;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.specialmappingsubtypes.Currency;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportCurrencyConfig;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportCurrency implements DataImportComposite {

	/**
	 * Keyed by currency sub-type, so a second part with the same sub-type replaces the first.
	 */
	private final EnumMap<Currency, DataImportCompositePart> currencyParts = new EnumMap<>(Currency.class);
	private final String dataItemName;
	private DataImportCurrencyConfig currencyConfig;
	private Currency valueType;
	/**
	 * Set when no value part is mapped and unmapped headers are ignored; process then writes
	 * nothing for this field.
	 */
	private boolean skip = false;

	public DataImportCurrency(final String dataItem) {
		dataItemName = dataItem;
	}

	public String getDataItemName() {
		return dataItemName;
	}

	@Override
	public boolean skip() { return skip; }

	@Override
	public void postSetup(final DataImportContext diCtx) throws NwException {

		currencyConfig = diCtx.getCurrencyConfig();

		// Exactly one of VALUE or VALUE_DECIMAL must be mapped: having neither either skips the
		// field or throws, and having both throws.
		if(!currencyParts.containsKey(VALUE) && !currencyParts.containsKey(VALUE_DECIMAL)) {
			if(diCtx.ignoreUnmappedHeaders()) {
				skip = true;
				diCtx.getImportRun().addMessage(
						format("Skipping currency field (%s) because it has no mapping to Currency Value.",
							   dataItemName));
				return;
			} else {
				throw new NwSysDataImportsConfigException(CURRENCY_HAS_NO_MAPPED_VALUE, getDataItemName());
			}
		}

		if(currencyParts.containsKey(VALUE) && currencyParts.containsKey(VALUE_DECIMAL)) {
			throw new NwSysDataImportsConfigException(CURRENCY_HAS_TWO_MAPPED_VALUE_TYPES, getDataItemName());
		}

		valueType = currencyParts.containsKey(VALUE) ? VALUE : VALUE_DECIMAL;

		if(!currencyParts.containsKey(CODE)) {

			// With several currencies there is no single code to fall back on.
			if(currencyConfig.isMultiCurrency()) {
				throw new NwSysDataImportsConfigException(AMBIGUOUS_CURRENCY_CODE, getDataItemName());
			}

			final String code = currencyConfig.getDefaultCode();
			if(StringUtils.isEmpty(code)) {
				throw new NwSysDataImportsConfigException(NO_DEFAULT_CURRENCY_CODE, getDataItemName());
			}

			// Synthetic part with no column, carrying the configured default code through its
			// sub-type and default value.
			final DataImportCompositePart codePart = new DataImportCompositePart().setSubType(CODE)
																				  .setDefaultValue(code);
			currencyParts.put(CODE, codePart);
		}

		// Same fallback as the code, using the configured default decimal count.
		if(!currencyParts.containsKey(DECIMALS)) {

			if(currencyConfig.isMultiCurrency()) {
				throw new NwSysDataImportsConfigException(AMBIGUOUS_CURRENCY_DECIMAL, getDataItemName());
			}

			final String decimal = currencyConfig.getDefaultDecimal();
			if(StringUtils.isEmpty(decimal)) {
				throw new NwSysDataImportsConfigException(NO_DEFAULT_CURRENCY_DECIMAL, getDataItemName());
			}

			final DataImportCompositePart decimalPart = new DataImportCompositePart().setSubType(DECIMALS)
																					 .setDefaultValue(decimal);
			currencyParts.put(DECIMALS, decimalPart);
		}
	}

	@Override
	public void addPart(final DataImportCompositePart part) throws NwException {
		// Parts that have no row index are ignored.
		if(StringUtils.isEmpty(part.getIndex())) {
			return;
		}

		Currency subType = Currency.get(part.getSpecialSubTypeRaw());
		// Falls back to the option value when the raw sub-type does not name a currency sub-field.
		if(subType == INVALID) { //For a specific set of headers, the special type may not be there.
			subType = Currency.get(part.getOptions().getValue());
		}

		if(subType == INVALID) {
			throw new NwSysDataImportsConfigException(CURRENCY_HAS_NO_SUB_FIELD, dataItemName);
		}

		part.setSubType(subType);
		currencyParts.put(subType, part);
	}

	@Override
	public void process(final DataImportParsedRow rowIn, final DataImportRow rowOut) throws NwException {
		if(skip) {
			return;
		}

		DataImportCompositePart valuePart = currencyParts.get(valueType);
		String value = valuePart.getValue(rowIn);
		// An empty value stores a null field, and the code and decimals are not read.
		if(StringUtils.isEmpty(value)) {
			rowOut.addField(dataItemName, null);
			return;
		}

		DataImportCompositePart codePart = currencyParts.get(CODE);
		String code = codePart.getValue(rowIn);

		// An inactive code stops processing of the row with a configuration exception.
		if(currencyConfig.isNotActiveCode(code)) {
			throw new NwSysDataImportsConfigException(INACTIVE_CURRENCY_CODE, code);
		}

		DataImportCompositePart decimalPart = currencyParts.get(DECIMALS);
		// Throws NumberFormatException if the decimals value is not an integer.
		int decimal = Integer.parseInt(decimalPart.getValue(rowIn));

		value = scrubValue(value, decimal, valueType);

		// Long.valueOf throws if anything other than digits and an optional sign remains after
		// scrubbing.
		Document composite = new Document().append("CurrencyValue", Long.valueOf(value))
										   .append("CurrencyDecimals", decimal)
										   .append("CurrencyCode", code);

		rowOut.addField(dataItemName, composite);
	}

	/**
	 * Strips "$" and "," and joins the integer and fractional digits. With VALUE_DECIMAL the
	 * fraction is padded with zeros or truncated to the decimal count, with no rounding:
	 * "$1,234.5" with 2 gives "123450", and "1.239" gives "123". With VALUE the fraction is
	 * appended as it is, so "12.5" gives "125". Text after a second dot is dropped.
	 */
	protected static String scrubValue(String value, int decimal, Currency valueType) {

		// quoteReplacement escapes "$" so that the regex matches a literal dollar sign rather than
		// end of input.
		value = value.replaceAll(quoteReplacement("$"), "");
		value = value.replaceAll(",", "");

		String[] valueSplit = value.split("\\.");
		// An input such as ".5" leaves an empty integer part, so with 2 decimals only "50"
		// remains.
		value = valueSplit[0];

		String valueDec = valueSplit.length > 1 ? valueSplit[1] : "";

		if(valueType == VALUE_DECIMAL) {

			// Pad with trailing space to decimal length
			valueDec = StringUtils.rightPad(valueDec, decimal);
			// Replace trailing spaces with 0
			valueDec = valueDec.replace(' ', '0');
			// Cut to the decimal length
			valueDec = valueDec.substring(0, decimal);
		}

		return value + valueDec;
	}
}
