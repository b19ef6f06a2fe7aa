/*
 * Enum that maps each pattern to an ordered array of name-part keys, filled once in the static
 * block and read through get(). Only the two name patterns are stored, so get() on ADDRESS_FULL or
 * ADDRESS_MULTI_LINE finds no entry and returns null.
 */
package net.sysaza.dataimport.enums;

import java.util.EnumMap;

public enum DataImportCompObjPattern {

	NAME_NAME_INVERTED, NAME_NAME, ADDRESS_FULL, ADDRESS_MULTI_LINE;
	
	/**
	 * The "," entry sits between the parts that start the inverted form and the parts moved after
	 * it, in the same list as the keys.
	 */
	private static final String[] nameNameInverted = { "NameKeyNames", "NameNamesAfterKeyNames", "NameSuffixAfterKeyNames", "NameQualificationsHonorsAfterKeyNames", "NameTitlesAfterNames", ",", "NameTitleBeforeName", "NameNamesBeforeKeyNames", "NamePrefixKeyNames" };
	private static final String[] nameName          = { "NameTitleBeforeName", "NameNamesBeforeKeyNames", "NamePrefixKeyNames", "NameKeyNames", "NameNamesAfterKeyNames", "NameSuffixAfterKeyNames", "NameQualificationsHonorsAfterKeyNames", "NameTitlesAfterNames" };

	private static final EnumMap<DataImportCompObjPattern, String[]> pattern;

	static
	{
		pattern = new EnumMap<>(DataImportCompObjPattern.class);
		pattern.put(NAME_NAME_INVERTED, nameNameInverted);
		pattern.put(NAME_NAME         , nameName);
	}
	
	/**
	 * Returns the stored array itself, so values written into it by a caller are seen by every
	 * later caller.
	 */
	public String[] get()
	{
		return pattern.get(this);
	}

}
