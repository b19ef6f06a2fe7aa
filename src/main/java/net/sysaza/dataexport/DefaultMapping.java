package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.INVALID_MAPPINGS;

import java.util.LinkedList;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains the Abstract builders for the table specific port
 * mappings for DefaultRun ExportMappingObject for either the user created or the default mapping created.
 *
 */
abstract class DefaultMapping {
	/**
	 * Supplies the combined-table set used to mark each mapping as combined.
	 */
	final MappingCreator mappingCreator;
	/**
	 * These three are left null by the one-argument constructor, yet
	 * createBasicMappingWithoutUserTemplate reads them.
	 */
	String tableMappingIsOver;
	String primaryDataItem;
	String exportColumnName;

	DefaultMapping(final MappingCreator mappingCreator, final String tableMappingIsOver, final String primaryDataItem,
			final String exportColumnName) {
		this.mappingCreator = mappingCreator;
		this.tableMappingIsOver = tableMappingIsOver;
		this.primaryDataItem = primaryDataItem;
		this.exportColumnName = exportColumnName;
	}

	DefaultMapping(final MappingCreator mappingCreator) {
		this.mappingCreator = mappingCreator;
	}

		/**
		 * Creates a mapping for when the data is requested as Document.toString for a
		 * table with no defined template.
		 *
		 * @param mappings                    The current Map representation of the
		 *                                    mappings
		 * @param secondaryDataItemName       A second data item to be included with
		 *                                    the primary data item
		 * @param isJoinTableForSpecialHandle Denotes if the table is a join table
		 * @return The created DataExportMappingInfo to set other properties of the
		 *         mapping
		 */
		DataExportMappingInfo createBasicMappingWithoutUserTemplate(final Map<String, LinkedList<DataExportMappingInfo>> mappings, final String secondaryDataItemName,
				final boolean isJoinTableForSpecialHandle) {
			// Mappings are grouped per table. The list is created on first use and keeps insertion
			// order.
			final LinkedList<DataExportMappingInfo> oneMap = mappings.computeIfAbsent(tableMappingIsOver, k -> new LinkedList<>());

			final DataExportMappingInfo mapData = new DataExportMappingInfo(primaryDataItem, secondaryDataItemName);
			mapData.setConstant(false);
			mapData.setConstantValue(null);
			// A basic mapping always has sequence 0.0 and is never constant, xref or
			// lookup-description.
			mapData.setExportColSeq(0.0);
			mapData.setExportColumn(exportColumnName);
			mapData.setExportTable(tableMappingIsOver);
			mapData.setIsJoinTable(isJoinTableForSpecialHandle);
			mapData.setIsCombined(mappingCreator.getCombinedTables().contains(tableMappingIsOver));
			mapData.setXref(false);
			mapData.setLookupDesc(false);

			oneMap.add(mapData);
			return mapData;
		}

		/**
		 * Creates a DataExportMappingInfo for the user defined export template
		 *
		 * @param mappings                    The current Map representation of the
		 *                                    mappings
		 * @param userCreatedMapping          The user created DataExportColumnObject to read
		 *                                    from
		 * @param isJoinTableForSpecialHandle Denotes if the table is a join table
		 * @throws NwSysDataExportException Throws invalid mappings exception
		 */
		void createBaseMappingsWithUserTemplate(final Map<String, LinkedList<DataExportMappingInfo>> mappings,
				final DataExportColumnObject userCreatedMapping, final boolean isJoinTableForSpecialHandle)
				throws NwSysDataExportException {

			final String exportCol = userCreatedMapping.getExportColumn();
			final String table = userCreatedMapping.getExportTableSchema();
			final String dataItem = userCreatedMapping.getSourceDataItem();
			final boolean isConstant = userCreatedMapping.isExportIsConstant();

			// Column and table are always required, and the data item only for non-constant
			// mappings. For example, a constant with an empty data item passes.
			if (StringUtils.isAnyEmpty(exportCol, table) || !isConstant && StringUtils.isEmpty(dataItem)) {
				throw new NwSysDataExportException(INVALID_MAPPINGS);
			}

			final LinkedList<DataExportMappingInfo> oneMap = mappings.computeIfAbsent(table, k -> new LinkedList<>());

			final DataExportMappingInfo mapData = new DataExportMappingInfo(dataItem, userCreatedMapping.getDataItem2());
			mapData.setConstant(isConstant);
			mapData.setConstantValue(userCreatedMapping.getExportConstantValue());
			mapData.setExportColSeq(userCreatedMapping.getExportColSeq());
			mapData.setExportColumn(exportCol);
			mapData.setExportTable(table);
			mapData.setIsCombined(mappingCreator.getCombinedTables().contains(table));
			mapData.setIsJoinTable(isJoinTableForSpecialHandle);
			final String nwDataSpecial = userCreatedMapping.getNwDataSpecialMappingType();

			// Attachment reuses generic fields. The secondary item holds the reference sequence,
			// and the constant value holds the directory, replacing the constant set above.
			if (StringUtils.equals(nwDataSpecial, "Attachment")) {
				mapData.setAttachment(true);
				mapData.setReferenceId(userCreatedMapping.getExportReferenceId());
				mapData.setSecondaryDataItem(userCreatedMapping.getExportReferenceSequence());
				mapData.setConstantValue(userCreatedMapping.getExportDefinedDirectory());
				mapData.setOverWrite(userCreatedMapping.isExportOverwriteFileName());
			} else if (StringUtils.equals(nwDataSpecial, "Image")) {
				mapData.setImage(true);
				mapData.setReferenceId(userCreatedMapping.getExportReferenceId());
				mapData.setConstantValue(userCreatedMapping.getExportDefinedDirectory());
				mapData.setOverWrite(userCreatedMapping.isExportOverwriteFileName());
			}

			// XREF and DESC exclude each other. Any other value sets neither flag.
			if (StringUtils.equals(userCreatedMapping.getExportListHandling(), "XREF")) {
				mapData.setXref(true);
			} else if (StringUtils.equals(userCreatedMapping.getExportListHandling(), "DESC")) {
				mapData.setLookupDesc(true);
			}

			oneMap.add(mapData);
		}

	/**
	 * This class's abstract method for the special handling methods.
	 *
	 * @param nwCtx                 The NwContext used for this export
	 * @param mappings              The current Map representation of the mappings
	 * @param dataDict              The current DataDictBuilder used for the export
	 * @param currentBdmProcessor   The current Bdm handling the export
	 * @param isJoinTableForSpecial Boolean to check if a join table needs special
	 *                              handling
	 * @throws NwSysDataExportException
	 */
	abstract void handleSpecialSettings(NwContext nwCtx, Map<String, LinkedList<DataExportMappingInfo>> mappings,
			DataDictBuilder dataDict, BdmProcessor currentBdmProcessor, boolean isJoinTableForSpecial)
			throws NwSysDataExportException;

}
