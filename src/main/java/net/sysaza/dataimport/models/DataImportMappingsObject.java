package net.sysaza.dataimport.models;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.utils.DataImportNullProfile;
import net.sysaza.dataimport.utils.DataImportOptions;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataPostDeserialization;
import net.sysaza.utilities.data.NwDataPreSerialization;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

@NwDataEnabled
public class DataImportMappingsObject {
	@NwDataField (key = "DataImportMappingsIsWork")
	private boolean isWorkfield = false; // Marks the mapping as a work field
	@NwDataField (key = "DataImportMappingType")
	private DataImportHeaderType headerType;
	@NwDataField (key = "DataImportMappingColumnSpecifier")
	private String sourceField;
	@NwDataField (key = "DataImportMappingTableSchemaField")
	private String dataItemName;
	/**
	 * Set only through setDataItem or the copy constructor; it has no document key.
	 */
	private DataDictBuilder dataItem;
	@NwDataField (key = "DataImportMappingSpecialType")
	private DataImportSpecialMappingType specialType;
	@NwDataField (key = "DataImportMappingSpecialSubType")
	private String specialSubTypeRaw;
	@NwDataField (key = "DataImportMappingOptions")
	private String optionsRaw;

	private DataImportOptions options; // convert optionsRaw to this

	/**
	 * Raw null values; while serialized, an empty entry is held as two double-quote characters.
	 */
	@NwDataField (key = "DataImportMappingsNullProfile")
	private List<String> nullProfileRaw = new ArrayList<String>();
	private DataImportNullProfile nullProfile = new DataImportNullProfile(); // convert nullProfileRaw to this

	@NwDataField (key = "DataImportMappingsIsCrossRef")
	private boolean checkCrossRef = false; // sets whether to perform a cross reference

	@NwDataField (key = "DataImportMappingFolder")
	private String mappingFolder;

	@NwDataField (key = "DataImportMappingAllowMissing")
	private boolean allowMissingFiles = true;

	/**
	 * DataImportAttachmentMappingsObject overrides isNotADataItem to return true regardless of
	 * this field.
	 */
	@NwDataField (key = "IsAttachment")
	private boolean isNotADataItem = false;

	public DataImportMappingsObject() {
	}

	/**
	 * Leaves options null and the null profile empty, since those are built only in
	 * runFromDocCommands after deserialization.
	 */
	public DataImportMappingsObject(final String sourceField, final String dataItemName, final DataImportHeaderType headerType) {
		this.sourceField = sourceField;
		this.dataItemName = dataItemName;
		this.headerType = headerType;
	}

	/**
	 * Copies all fields through the getters, so a subclass's overridden getters decide the values:
	 * copying an attachment mapping gives a base object with isNotADataItem true and specialType
	 * ATTACHMENT. The raw list, options and null profile are shared by reference, not cloned.
	 */
	public DataImportMappingsObject(final DataImportMappingsObject mapping) {
		this.isWorkfield = mapping.isWorkfield();
		this.headerType = mapping.getHeaderType();
		this.sourceField = mapping.getSourceField();
		this.dataItemName = mapping.getDataItemName();
		this.dataItem = mapping.getDataItem();
		this.specialType = mapping.getSpecialType();
		this.specialSubTypeRaw = mapping.getSpecialSubTypeRaw();
		this.optionsRaw = mapping.getOptionsRaw();
		this.options = mapping.getOptions();
		this.nullProfileRaw = mapping.getNullProfileRaw();
		this.nullProfile = mapping.getNullProfile();
		this.checkCrossRef = mapping.isCheckCrossRef();
		this.isNotADataItem = mapping.isNotADataItem();
		this.mappingFolder = mapping.getMappingFolder();
		this.allowMissingFiles = mapping.allowMissingFiles();
	}

	public static DataImportMappingsObject fromDoc(final Document doc) throws NwException {
		return NwDataUtils.documentToObject(DataImportMappingsObject.class, doc);
	}

	public Document toDoc() throws NwException {
		return NwDataUtils.objectToDocument(this);
	}

	public DataImportMappingsObject setAsWorkfield() {
		this.isWorkfield = true;
		return this;
	}

	public DataImportMappingsObject setDataItemName(final String dataItemName) {
		this.dataItemName = dataItemName;
		return this;
	}

	public boolean isWorkfield() {
		return this.isWorkfield;
	}

	public DataImportHeaderType getHeaderType() {
		return this.headerType;
	}

	public String getSourceField() {
		return this.sourceField;
	}

	public String getDataItemName() {
		return this.dataItemName;
	}

	public DataDictBuilder getDataItem() {
		return this.dataItem;
	}

	public DataImportSpecialMappingType getSpecialType() {
		return this.specialType;
	}

	public String getSpecialSubTypeRaw() {
		return this.specialSubTypeRaw;
	}

	public DataImportOptions getOptions() {
		return this.options;
	}

	public String getOptionsRaw() {
		return this.optionsRaw;
	}

	public List<String> getNullProfileRaw() {
		return this.nullProfileRaw;
	}

	public DataImportNullProfile getNullProfile() {
		return this.nullProfile;
	}

	public boolean isCheckCrossRef() {
		return this.checkCrossRef;
	}

	public boolean isNotADataItem() {
		return this.isNotADataItem;
	}

	public String getMappingFolder() {
		return this.mappingFolder;
	}

	public boolean allowMissingFiles() {
		return this.allowMissingFiles;
	}

	public boolean isConstant() {
		return this.headerType == DataImportHeaderType.CONSTANT;
	}

	public DataImportMappingsObject setHeaderType(final DataImportHeaderType headerType) {
		this.headerType = headerType;
		return this;
	}

	public DataImportMappingsObject setOptionsRaw(final String optionsRaw) {
		this.optionsRaw = optionsRaw;
		return this;
	}

	public DataImportMappingsObject setSourceField(final String sourceField) {
		this.sourceField = sourceField;
		return this;
	}

	public DataImportMappingsObject setDataItem(final DataDictBuilder dataItem) {
		this.dataItem = dataItem;
		return this;
	}

	public DataImportMappingsObject setSpecialType(final DataImportSpecialMappingType specialType) {
		this.specialType = specialType;
		return this;
	}

	public DataImportMappingsObject setSpecialSubTypeRaw(final String subType) {
		this.specialSubTypeRaw = subType;
		return this;
	}

	// Empty-string profiles are stored quoted so they survive serialization
	@NwDataPreSerialization
	private void preSerialize() {
		// Changes the list in place, so the object's own nullProfileRaw keeps the quoted form
		// after serializing; e.g. ["", "NULL"] becomes ["\"\"", "NULL"].
		this.nullProfileRaw.replaceAll(val -> StringUtils.equals(val, "") ? "\"\"" : val);
	}

	@NwDataPostDeserialization
	private void runFromDocCommands() throws NwException {
		// Options are parsed first because the null profile below is extended with them.
		this.options = new DataImportOptions(this.optionsRaw);

		// Reverses preSerialize into a new list, e.g. ["\"\"", "N/A"] becomes ["", "N/A"].
		this.nullProfileRaw = normalizeNullProfile(this.nullProfileRaw);
		// Appends to the profile instance created by the field initializer; it does not replace
		// it, and raw entries go in before the options.
		this.nullProfile.add(this.nullProfileRaw).add(this.options);
	}

	private static List<String> normalizeNullProfile(final List<String> nullProfileIn) {
		// Builds a fresh list and leaves nullProfileIn unchanged; null entries pass through as
		// they are, because StringUtils.equals accepts null.
		return nullProfileIn.stream().map(value -> StringUtils.equals(value, "\"\"") ? "" : value).collect(Collectors.toList());
	}
}
