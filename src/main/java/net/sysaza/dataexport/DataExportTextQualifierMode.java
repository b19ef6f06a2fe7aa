package net.sysaza.dataexport;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

/**
 * Data List for Data Export Text Qualifiers.
 */
@NwDataEnabled
enum DataExportTextQualifierMode {

	/**
	 * No double quotes appended when exporting text fields.
	 */
	DEFAULT("None"),

	/**
	 * Exported text fields are surrounded with double quotes.
	 */
	ALL("All");

	private String qualifierType;

	DataExportTextQualifierMode(final String qualifierType) {
		this.qualifierType = qualifierType;
	}

	/**
	 * The Option value.
	 */
	@NwDataEnumValueFrom
	public String getValue() {
		return qualifierType;
	}

	/**
	 * The Option.
	 *
	 * @param qualifierType The option value.
	 *
	 * @return The corresponding enum.
	 */
	@NwDataEnumValueOf
	public static DataExportTextQualifierMode get(final String qualifierType) {
		// Null, empty and unknown values all give DEFAULT. The lookup is case-sensitive, so "all"
		// gives DEFAULT.
		if (StringUtils.isEmpty(qualifierType)) {
			return DEFAULT;
		}

		return BY_VALUE.getOrDefault(qualifierType, DEFAULT);
	}

	/**
	 * Two constants with the same value would make toUnmodifiableMap throw when the class loads.
	 */
	private static final Map<String, DataExportTextQualifierMode> BY_VALUE = //
			Stream.of(values()) //
					.filter(e -> StringUtils.isNotEmpty(e.getValue())) //
					.collect(Collectors.toUnmodifiableMap(DataExportTextQualifierMode::getValue, eType -> eType));

}
