/*
 * Maps import file types to a stored value and a file extension, with one lookup map per key built
 * at class load. The two lookups fall back differently: an unknown value gives BY_EXT, while an
 * unknown extension gives INVALID.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

public enum DataImportFileType {

	INVALID("INVALID", ""),
	BY_EXT(  "BY_EXT",  "*"),
	XML(  "XML",   "xml"),
	CSV(  "CSV",   "csv"),
	TXT(  "TXT",   "txt"); 
	
	/**
	 * toUnmodifiableMap throws on duplicate keys, so every value and every extension must stay
	 * distinct or class initialization fails.
	 */
	private static final Map<String, DataImportFileType> ENUMS_BY_VALUE = Stream.of(DataImportFileType.values()).collect(Collectors.toUnmodifiableMap(DataImportFileType::getValue, type -> type));
	private static final Map<String, DataImportFileType> ENUMS_BY_EXT   = Stream.of(DataImportFileType.values()).collect(Collectors.toUnmodifiableMap(DataImportFileType::getExtension, type -> type));

	private String value;
	private String extension;

	DataImportFileType(String value, String extension) {
		this.value     = value;
		this.extension = extension;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	public String getExtension()
	{
		return extension;
	}

	@NwDataEnumValueOf
	public static DataImportFileType getByValue(String value) { 
		if (StringUtils.isEmpty(value)) return INVALID;
		// Empty or null gives INVALID, but any other unknown string, for example "PDF", gives
		// BY_EXT.
		return ENUMS_BY_VALUE.getOrDefault(value, BY_EXT); 
	}

	public static DataImportFileType getByExt(String ext) {
		// Matching is exact: "csv" gives CSV, "*" gives BY_EXT, and "CSV" gives INVALID.
		return ENUMS_BY_EXT.getOrDefault(ext, INVALID); 
	}
	
}
