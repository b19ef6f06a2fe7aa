/*
 * Collects mappings whose header type is TEXT_LINE and, for each row, writes the next-line value
 * into each of their data items. preSetup must run before add, because add registers each mapping
 * in the master index that preSetup stores. process then hands the row to every collected
 * DataImportTextLine, in the order they were added.
 */
package net.sysaza.dataimport.mappingtypes.textlines;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;

public class DataImportTextLines implements DataImportMappingType {
	private MasterMappingIndex masterIndex;
	private List<DataImportTextLine> textLines = new ArrayList<DataImportTextLine>();

	@Override
	public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
		this.masterIndex = masterIndex;
	}

	@Override
	public boolean isType(DataImportMappingsObject mapping) {
		return mapping.getHeaderType() == DataImportHeaderType.TEXT_LINE;
	}

	@Override
	public boolean add(DataImportMappingsObject mapping, DataImportParsedRow headerRow, DataImportMappingIndex mappingIndex) {
		// Any other header type gets false and nothing is stored; headerRow and mappingIndex are
		// not used here.
		if (!isType(mapping)) {
			return false;
		}
		
		DataImportTextLine textLine = new DataImportTextLine(mapping);
		this.textLines.add(textLine);
		// Links this data item name to the "_NextLine" key in the shared master index; if preSetup
		// has not run, masterIndex is still null and this call throws.
		this.masterIndex.put("_NextLine", null, mapping.getDataItemName(), null);
		
		return true;
	}

	@Override
	public void postSetup() {
	}

	@Override
	public void process(DataImportParsedRow rowIn, DataImportRow rowOut) {
		for (DataImportTextLine textLine : this.textLines) {
			textLine.process(rowIn, rowOut);
		}
	}
}
