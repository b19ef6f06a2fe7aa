/*
 * Writes the run's current file row number into a data item, either as the number or as its text,
 * chosen by the data item's declared type, and reads it back as text. configure resolves the data
 * item, stores the run and rejects any type not in validTypes, so process and mapToDocument depend
 * on it having run.
 */
package net.sysaza.dataimport.mappingtypes.systemfields;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.run.DataImportRun;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportRowNumber implements DataImportSystemField {

	/**
	 * Maps an allowed data item type to a converter for the row number, and its keys are the full
	 * list of accepted types; for row 7, Number gives 7 and Text gives "7".
	 */
	private static final Map<String, Function<Integer, Object>> validTypes = new HashMap<>();
	static {
		validTypes.put("Number", num -> num);
		validTypes.put("Text", String::valueOf);
	}

	private DataImportMappingsObject mapping;
	private String dataItemName;
	private String dataItemType;
	private DataImportRun importRun;

	public DataImportRowNumber(DataImportMappingsObject mapping) {
		this.mapping = mapping;
		this.dataItemName = mapping.getDataItemName();
	}

	public DataImportRowNumber(String dataItemName) {
		// A constant-type mapping with no header lets configure resolve the data item by name
		// alone.
		this.mapping = new DataImportMappingsObject(null, dataItemName, DataImportHeaderType.CONSTANT);
		this.dataItemName = dataItemName;
	}

	@Override
	public void configure(DataImportContext diCtx) throws NwException {
		mapping.setDataItem(diCtx.getDataItem(this.mapping.getDataItemName()));
		this.importRun = diCtx.getImportRun();

		this.dataItemType = mapping.getDataItem().getType();
		// An unsupported type stops setup here, so the lookups in process and mapToDocument always
		// find a converter.
		if (!validTypes.containsKey(this.dataItemType)) {
			throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_ROW_NUMBER_DI_TYPE,
					this.dataItemType, this.dataItemName);
		}
	}

	@Override
	public void process(DataImportRow rowOut) {
		rowOut.addField(this.dataItemName, validTypes.get(this.dataItemType).apply(this.importRun.getCurrentFileRow()));
	}

	@Override
	public void mapToDocument(DataImportParsedRow row, Document doc) {
		doc.put(this.dataItemName, validTypes.get(this.dataItemType).apply(this.importRun.getCurrentFileRow()));
	}

	@Override
	public void mapToRow(DataImportParsedRow row, String index, Document doc) {
		// Objects.toString turns a stored number or string into text and keeps a missing value as
		// null.
		row.put(index, Objects.toString(doc.get(this.dataItemName), null));
	}

	@Override
	public String getDataItemName() {
		return this.dataItemName;
	}

}
