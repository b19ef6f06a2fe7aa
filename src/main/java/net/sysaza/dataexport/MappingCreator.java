package net.sysaza.dataexport;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

/**
 *  <code>MappingCreator</code>
 *  <p>
 *  This class is created in order to create new mapping objects.
 *  Based on whether or the the user provided mappings at create time are used
 *  or not
 *  </p>
 */

class MappingCreator {
	
	/**
	 * Nested schema-lookup and sub-schema mappings receive this constructor context. The context
	 * passed to each method goes to handleSpecialSettings instead.
	 */
	private final NwContext mappingContext;
	private boolean isSkipChangeType = false;
	private final Set<String> combinedTables = new HashSet<>();
	/**
	 * This set records tables that already have an nwHeaderId column, so the column is added at
	 * most once per table.
	 */
	private final Set<String> tablesWithHeaderID = new HashSet<>();
	/**
	 * Each nested mapping receives its own copy of the chain, so additions in one branch are not
	 * seen by sibling branches.
	 */
	private final Set<String> dependencyChain;
	private Set<String> joinedTables = new HashSet<>();
	private List<DataExportColumnObject> userProvidedMappings = new LinkedList<>();
	
	/**
	 * Creates a mapping creator for the provided mapping context
	 * 
	 * @param mappingContext - the context we are doing the mappings for
	 * @param dependencyChain - the existing dependency chain
	 */
	
	MappingCreator(NwContext mappingContext, Set<String> dependencyChain) {
		this.mappingContext = mappingContext;
		this.dependencyChain = dependencyChain;
	}
	
	/**
	 * Creates a mapping, using provided mappings, and adds the details to the
	 * provided map
	 * 
	 * @param mappings - mapping list to retrieve the mapping from
	 * @throws NwException 
	 */
	
	void createMappings(Map<String, LinkedList<DataExportMappingInfo>> mappings) throws NwException {
		// The user-template path needs at least one mapping, otherwise it fails. The list must not
		// be null.
		if(userProvidedMappings.isEmpty()) {
			throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.NO_USER_MAPPINGS_PROVIDED);
		}
		DefaultMapping standardMapping = new StandardMapping(this);
		for (DataExportColumnObject mappingInfo : userProvidedMappings) {
			// The join flag is decided per column from its export table schema.
			boolean isMappingOverAJoinTable = joinedTables.contains(mappingInfo.getExportTableSchema());
			standardMapping.createBaseMappingsWithUserTemplate(mappings, mappingInfo, isMappingOverAJoinTable);
		}
	}
	
	/**
	 * Critical for creating combined exports, ground zero, creates list of mappings
	 * 
	 * @param mappingContext - necessary for Setting the Mappings
	 * @param mappings - Mapping list that contains all the mapping information by table
	 *        name so they can be identified later, will be done manually
	 * @param primaryTable - table that is either flagged as the Primary table  (for joins)
	 *            or the Header Table (for HD) or the bdm table will be passed in.
	 *            Necessary for Detail/sub tables
	 * @throws NwSysDataExportException 
	 */
	
	void createMappings(NwContext mappingContext, Map<String, LinkedList<DataExportMappingInfo>> mappings, BdmProcessor primaryTable) throws NwSysDataExportException {
		// The header-detail check runs first, so a table flagged as both header-detail and join is
		// mapped as header-detail.
		if (primaryTable.getHeaderDetail()) {
			handleHDColumnCreation(mappingContext, mappings, primaryTable);
		} else if (primaryTable.isJoin()) {
			handleJoinColumnCreation(mappingContext, mappings, primaryTable);
		} else {
			addColumnsWithDependencies(mappingContext, mappings, primaryTable, null, null, false);
		}
	}
	
	/**
	 * Handles mapping for Header-Detail Tables
	 */
	
	private void handleHDColumnCreation(NwContext mappingContext, Map<String, LinkedList<DataExportMappingInfo>> mappings, BdmProcessor providedTable) throws NwSysDataExportException {
		// Header columns are added first, then each detail table in list order. Each detail table
		// is recorded as combined.
		BdmProcessor primaryTable = DataExportUtils.getBdm(mappingContext, providedTable.getHeaderSchema());
		addColumnsWithDependencies(mappingContext, mappings, primaryTable, null, null, false);
		for (String detail : primaryTable.getDetailSchemaList()) {
			combinedTables.add(detail);
			addColumnsWithDependencies(mappingContext, mappings, DataExportUtils.getBdm(mappingContext, detail), null, null, false);
		}
	}
	
	/**
	 * Handles mapping for Join Tables
	 */
	
	private void handleJoinColumnCreation(NwContext mappingContext, Map<String, LinkedList<DataExportMappingInfo>> mappings, BdmProcessor providedTable) throws NwSysDataExportException {
		// The primary join table is mapped without the join flag. It is skipped in the loop so its
		// columns are not added twice.
		BdmProcessor primaryTable = DataExportUtils.getBdm(mappingContext, providedTable.getPrimaryJoinTable());
		addColumnsWithDependencies(mappingContext, mappings, primaryTable, null, null, false);
		String mainJoinTable = providedTable.getPrimaryJoinTable();
		for (String joinTable : providedTable.getJoinTables()) {
			if (!StringUtils.equals(mainJoinTable, joinTable)) {
				combinedTables.add(joinTable);
				addColumnsWithDependencies(mappingContext, mappings, DataExportUtils.getBdm(mappingContext, joinTable), null, null, true);
			}
		}
	}
	
	/**
	 * adds mapping for the BDMProcessor provided
	 * 
	 * @param mappingContext - necessary for Setting the Mappings
	 * @param mappings - Mapping list that contains all the mapping information by table
	 *        name so they can be identified later, will be done manually
	 * @param currentTableToProcess - table that is being creating for the Mapping List
	 * @param primaryTable - header table schema or table schema for detail tables that
	 *        will be used to generate column names
	 * @param primaryDataItem - header table field or schema that will be used
	 *        to generate column names for subtables
	 * @param isJoinTable - Sub tables by design pull the header record and forces those
	 *        fields to be included in the file. This can be set to ignore the auto default
	 *        check on/off.
	 */
	
	void addColumnsWithDependencies(NwContext mappingContext, Map<String, LinkedList<DataExportMappingInfo>> mappings, BdmProcessor currentTableToProcess, DataDictBuilder primaryDataItem, String primaryTable, boolean isJoinTable) throws NwSysDataExportException {
		String tableName = currentTableToProcess.getbdmName();
		// The nwChangeType column is added first for every table unless it is skipped.
		if (!isSkipChangeType) {
			DefaultMapping changeTypeMapping = new StandardMapping(this, tableName, "nwChangeType", "nwChangeType");
			changeTypeMapping.createBasicMappingWithoutUserTemplate(mappings, null, isJoinTable);
		}
		for (DataDictBuilder dataItem : currentTableToProcess.getDataList()) {
			String dataItemName = dataItem.getName();
			// The order of these checks matters. A Schema Lookup item that is also a BDM is
			// handled as a schema lookup.
			if (StringUtils.equals(dataItem.getType(), "Schema Lookup")) {
				DefaultMapping schemaLookupMapping = new SchemaLookupMapping(this.mappingContext, new HashSet<>(dependencyChain), this, tableName, dataItemName, dataItemName);
				schemaLookupMapping.handleSpecialSettings(mappingContext, mappings, dataItem, currentTableToProcess, isJoinTable);
			} else if (dataItem.isBdm()) {
				DefaultMapping bdmDataItemMapping = new SubSchemaMapping(this.mappingContext, new HashSet<>(dependencyChain), this, tableName, dataItemName, dataItemName);
				bdmDataItemMapping.handleSpecialSettings(mappingContext, mappings, dataItem, currentTableToProcess, isJoinTable);
			} else if (StringUtils.equals(dataItem.getType(), "Currency")) {
				DefaultMapping currencyValueMapping = new CurrencyMapping(this, tableName, dataItemName, dataItemName);
				currencyValueMapping.createBasicMappingWithoutUserTemplate(mappings, "CurrencyValue", isJoinTable);
				DefaultMapping currencyCodeMapping = new CurrencyMapping(this, tableName, dataItemName, dataItemName);
				currencyCodeMapping.createBasicMappingWithoutUserTemplate(mappings, "CurrencyCode", isJoinTable);
			} else if (currentTableToProcess.getTranslatableFieldNames().contains(dataItem.getName())) {
				DefaultMapping translatableTextMapping = new TranslatableMapping(this, tableName, dataItemName, dataItemName);
				translatableTextMapping.handleSpecialSettings(mappingContext, mappings, dataItem, currentTableToProcess, isJoinTable);
			} else
				addMapping(mappings, primaryDataItem, dataItem, tableName, primaryTable, isJoinTable);
		}
		// This runs after the data items, so an explicit nwHeaderId item recorded by addMapping
		// suppresses the automatic column for sub tables.
		if (NwTableType.Sub == currentTableToProcess.getTableType()) {
			if (!tablesWithHeaderID.contains(tableName)) {
				DefaultMapping nwHeaderIdMapping = new StandardMapping(this, tableName, "nwHeaderId", "nwHeaderId");
				nwHeaderIdMapping.createBasicMappingWithoutUserTemplate(mappings, null, isJoinTable);
				tablesWithHeaderID.add(tableName);
			}
		}
	}
	
	/**
	 * Adds the Mapping for the data item to the current mapping user provided
	 *
	 * @param mappings - the mapping list to add the mapping information to
	 * @param primaryDataItem - this will always be null when building the primary mapping. User Provided always overrides, will not set defaults
	 * @param secondaryDataItem - data item object to get the field values, type, name, content, etc.
	 * @param tableName - name of table currently processing in build
	 * @param primaryTable - column name prefix for subtables
	 */
	
	void addMapping(Map<String, LinkedList<DataExportMappingInfo>> mappings, DataDictBuilder primaryDataItem, DataDictBuilder secondaryDataItem, String tableName, String primaryTable, boolean isJoinTable) {
		String dataItemName = secondaryDataItem.getName();
		if (StringUtils.equals(secondaryDataItem.getType(), "Currency")) {
			DefaultMapping currencyValueMapping = new CurrencyMapping(this, tableName, dataItemName, dataItemName);
			currencyValueMapping.createBasicMappingWithoutUserTemplate(mappings, "CurrencyValue", isJoinTable);
			DefaultMapping currencyCodeMapping = new CurrencyMapping(this, tableName, dataItemName, dataItemName);
			currencyCodeMapping.createBasicMappingWithoutUserTemplate(mappings, "CurrencyCode", isJoinTable);
		} else {
			// An explicit nwHeaderId column is recorded so no automatic one is added later.
			if (StringUtils.equals(dataItemName, "nwHeaderId")) {
				tablesWithHeaderID.add(tableName);
			}
			if (primaryDataItem == null) {
				DefaultMapping standardFieldMapping = new StandardMapping(this, tableName, dataItemName, dataItemName);
				standardFieldMapping.createBasicMappingWithoutUserTemplate(mappings, null, isJoinTable);
			} else {
				// Primary item Customer with secondary item City gives column Customer_City. The
				// column is mapped on primaryTable and reads City from within Customer.
				String columnName = primaryDataItem.getName() + "_" + dataItemName;
				DefaultMapping standardFieldWithSecondaryMapping = new StandardMapping(this, primaryTable, primaryDataItem.getName(), columnName);
				standardFieldWithSecondaryMapping.createBasicMappingWithoutUserTemplate(mappings, dataItemName, isJoinTable);
			}
		}
	}
	
	/**
	 * Sets the mappings that the user provided at creation.
	 * If none were provided, defaults to an empty objects
	 * 
	 * @param userProvidedMappings - mappings provided by the user when calling the creator class
	 */
	
	void setUserProvidedMappings(List<DataExportColumnObject> userProvidedMappings) {
			// The list is stored by reference, not copied.
			this.userProvidedMappings = userProvidedMappings;
	}
	
	/**
	 * Sets whether or not to skip generating the ChangeType
	 * 
	 * @param isSkipChangeType - whether or not to skip adding the Change type
	 */
	
	void setSkipChangeType(boolean isSkipChangeType) {
		this.isSkipChangeType = isSkipChangeType;
	}
	
	/**
	 * Adds to the hash set of existing combined tables to fill out the detail set
	 * 
	 * @param newCombinedTables - new combined tables to be added to the record
	 */
	
	void addCombinedTables(Set<String> newCombinedTables) {
		combinedTables.addAll(newCombinedTables);
	}

	/**
	 * Sets the hash set of tables that are joined to the provided primary table
	 * 
	 * @param joinedTables - the join tables for the provided provided table
	 */
	
	void setJoinedTables(Set<String> joinedTables) {
		// The set is stored by reference. Later changes by the caller affect the join checks.
		this.joinedTables = joinedTables;
	}
	
	/**
	 * Gets a set of all of the combined tables
	 * 
	 * @return - a hash set of strings representing the combined tables
	 */
	
	Set<String> getCombinedTables() {
		// This returns the live set, not a copy.
		return combinedTables;
	}
}
