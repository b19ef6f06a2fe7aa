/*
 * Fills a data item with the run number of the import, computed once and then handed out as a
 * constant. configure resolves the data item, checks its type against validTypes, converts the run
 * number, stores it in a DataImportConstant and registers this field as a final mapping. process
 * delegates to that constant and mapToDocument writes the same stored value, so every row of one
 * run carries the same number.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mappingtypes.simpletypes.DataImportConstant;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportRunNumber implements DataImportSystemField {

	/**
	 * Allowed data item types with their converters from the context's run number; a run number of
	 * 42 becomes "42" for Text and stays numeric for Number.
	 */
	private static final Map<String, Function<DataImportContext, Object>> validTypes = new HashMap<>();
	static {
		validTypes.put("Text", conf -> Long.toString(conf.getRunNumber()));
		validTypes.put("Number", DataImportContext::getRunNumber);
	}

	private DataImportMappingsObject mapping;
	private DataImportConstant constant;

	public DataImportRunNumber(DataImportMappingsObject mapping) {
		this.constant = new DataImportConstant();
		this.mapping = mapping;
		this.constant.setDataItemName(mapping.getDataItemName());
	}

	public DataImportRunNumber(String dataItemName) {
		this.constant = new DataImportConstant();
		this.mapping = new DataImportMappingsObject(null, dataItemName, DataImportHeaderType.CONSTANT);
		this.constant.setDataItemName(dataItemName);
	}

	@Override
	public void configure(DataImportContext diCtx) throws NwException {
		mapping.setDataItem(diCtx.getDataItem(this.mapping.getDataItemName()));

		final String dataItemType = mapping.getDataItem().getType();
		// An unknown type fails setup here, before any constant is stored or the mapping
		// registered.
		if (!validTypes.containsKey(dataItemType)) {
			throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_ROW_NUMBER_DI_TYPE,
					dataItemType, getDataItemName());
		}

		this.constant.setConstant(validTypes.get(dataItemType).apply(diCtx));

		diCtx.addFinalMapping(this);
	}

	@Override
	public void process(DataImportRow rowOut) {
		this.constant.process(rowOut);
	}

	@Override
	public void mapToDocument(DataImportParsedRow row, Document doc) {
		// Writes the value fixed in configure rather than asking the context again.
		doc.put(this.constant.getDataItemName(), this.constant.getConstant());
	}

	@Override
	public void mapToRow(DataImportParsedRow row, String index, Document doc) {
		row.put(index, Objects.toString(doc.get(this.constant.getDataItemName()), null));
	}

	@Override
	public String getDataItemName() {
		return this.constant.getDataItemName();
	}

}
