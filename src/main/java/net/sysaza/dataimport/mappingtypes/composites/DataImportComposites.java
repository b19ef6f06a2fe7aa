/*
 * Groups every composite-type mapping by data item name into one DataImportComposite per name. The
 * expected order of calls is preSetup to store the context and master index, add for each mapping,
 * postSetup to let each composite validate its parts, and process for each row. add also records
 * each part in the master index.
 */
package net.sysaza.dataimport.mappingtypes.composites;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.utilities.exceptions.NwException;

public class DataImportComposites implements DataImportMappingType {

	/**
	 * Only these special types count as composites.
	 */
	private static EnumSet<DataImportSpecialMappingType> types = EnumSet.of(DataImportSpecialMappingType.CURRENCY,
			DataImportSpecialMappingType.NAME, DataImportSpecialMappingType.ADDRESS);

	private DataImportContext diCtx;
	private MasterMappingIndex masterIndex;

	/**
	 * Mappings that share a data item name become parts of one composite.
	 */
	private Map<String, DataImportComposite> composites = new HashMap<>();

	@Override
	public void preSetup(final DataImportContext diCtx, final MasterMappingIndex masterIndex) {

		this.diCtx = diCtx;
		this.masterIndex = masterIndex;
	}

	@Override
	public void postSetup() throws NwException {
		for(final DataImportComposite value : composites.values()) {
			value.postSetup(diCtx);
		}
	}

	@Override
	public boolean add(final DataImportMappingsObject mapping, final DataImportParsedRow headerRow,
					   final DataImportMappingIndex mappingIndex) throws NwException {
		if(!isType(mapping)) {
			return false;
		}

		final String dataItemName = mapping.getDataItemName();

		// The first mapping for a name creates its composite through the factory, and later
		// mappings only add parts.
		if(!composites.containsKey(dataItemName)) {
			composites.put(dataItemName, DataImportComposite.get(mapping));
		}

		final DataImportCompositePart compositePart = new DataImportCompositePart(mapping);
		// The column index is validated against the context before it is attached to the part.
		final String index = mappingIndex.validate(diCtx).getIndex();
		compositePart.setIndex(index);
		composites.get(dataItemName).addPart(compositePart);

		// Registers the part by column index, source field and data item name, alongside the other
		// mapping types.
		masterIndex.put(compositePart.getIndex(), compositePart.getSourceField(),
						 compositePart.getDataItemName(), compositePart);

		return true;
	}

	@Override
	public void process(final DataImportParsedRow rowIn, final DataImportRow rowOut) throws NwException {
		// Every composite is called, including skipped ones; DataImportCurrency returns early when
		// skipped.
		for(final DataImportComposite composite : composites.values()) {
			composite.process(rowIn, rowOut);
		}
	}

	@Override
	public boolean isType(final DataImportMappingsObject mapping) {
		return isComposite(mapping);
	}

	public static boolean isComposite(final DataImportMappingsObject mapping) {
		// A mapping with no data item is never a composite, whatever its special type.
		if(mapping.getDataItem() == null) {
			return false;
		}

		final DataImportSpecialMappingType mappingType = mapping.getSpecialType();

		return types.contains(mappingType);
	}
}
