/*
 * Lists mapping types for imported fields, each with a display string and, for some, a
 * DataItemType. At class load two maps are built: one by display string, skipping the empty value,
 * and one by DataItemType, skipping constants without a type. get(String) parses stored values.
 * get(DataDictBuilder) chooses the mapping for a data-dictionary item from its type and flags.
 */
package net.sysaza.dataimport.enums;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataEnumValueFrom;
import net.sysaza.utilities.data.NwDataEnumValueOf;

import org.apache.commons.lang3.StringUtils;

@NwDataEnabled
public enum DataImportSpecialMappingType {

	NAME(             "Name",       DataItemType.Name),
	ADDRESS(          "Address",    DataItemType.Address),
	CURRENCY(         "Currency",   DataItemType.Currency),
	MULTI_SELECT(     "Multi-Select List Lookup"),
	TABLE_LOOKUP(     "Table Lookup", DataItemType.TableLookup),
	SUPPORTING_LOOKUP("Supporting Lookup"),
	DATE(             "Date",       DataItemType.Date),
	TIME(             "Time",       DataItemType.Time),
	DATETIME(         "DateTime",   DataItemType.DateTime),
	DURATION(         "Duration"),
	RUN_NUMBER(       "Run Number"),
	ROW_NUMBER(       "Row Number"),
	RUN_STATUS(       "Run Status"),
	FILE_STATUS(      "File Status"),
	FILE_NAME(        "File Name"),
	NUMBER(           "Number",   DataItemType.Number),
	BOOLEAN(          "True False", DataItemType.TrueFalse),
	TEXT(             "Text",       DataItemType.Text),
	PICTURE(          "Picture",    DataItemType.Picture),
	
	ATTACHMENT(       "Attachment"),	
	
	EMPTY(""),
	
	INVALID("Invalid");

	/**
	 * The filter drops EMPTY, the only constant with an empty value. get(String) deals with empty
	 * input before using this map.
	 */
	private static final Map<String, DataImportSpecialMappingType> BY_VALUE = Stream.of(DataImportSpecialMappingType.values()).filter(e -> StringUtils.isNotEmpty(e.getValue())).collect(Collectors.toUnmodifiableMap(DataImportSpecialMappingType::getValue, eType -> eType));
	/**
	 * Only constants built with the two-argument constructor carry a type. Each DataItemType may
	 * appear only once, or class initialization throws.
	 */
	private static final Map<DataItemType, DataImportSpecialMappingType> BY_TYPE = Stream.of(DataImportSpecialMappingType.values()).filter(e -> Objects.nonNull(e.getType())).collect(Collectors.toUnmodifiableMap(DataImportSpecialMappingType::getType, eType -> eType));

	private String value;
	/**
	 * Stays null for constants built with the one-argument constructor, such as DURATION or
	 * FILE_NAME.
	 */
	private DataItemType type;

	DataImportSpecialMappingType(String value) {
		this.value = value;
	}

	DataImportSpecialMappingType(String value, DataItemType type) {
		this.value = value;
		this.type = type;
	}

	@NwDataEnumValueFrom
	public String getValue()
	{
		return value;
	}

	public DataItemType getType()
	{
		return type;
	}
	
	@NwDataEnumValueOf
	public static DataImportSpecialMappingType get(String type) { 
		// Empty or null gives EMPTY, while an unknown non-empty string gives INVALID, which keeps
		// the two cases apart.
		if (StringUtils.isEmpty(type)) return EMPTY;
		return BY_VALUE.getOrDefault(type, INVALID); 
	}
	
	public static DataImportSpecialMappingType get(DataDictBuilder dataItem) { 
		
		DataItemType type = dataItem.getDataItemType(); 
		if (type == null) return EMPTY;

		// Time and Text each cover two constants, so item flags decide them before the map is
		// used. A Time item marked as a duration gives DURATION instead of TIME, and a Text item
		// with multiple lookup gives MULTI_SELECT. Any other type missing from BY_TYPE falls back
		// to TEXT.
		switch(type) {
			case Time: return dataItem.isDuration() ? DURATION : TIME;
			case Text: return dataItem.getMultipleLookup() ? MULTI_SELECT : TEXT; 
			default:   return BY_TYPE.getOrDefault(type, TEXT);
		} 
	}	

}
