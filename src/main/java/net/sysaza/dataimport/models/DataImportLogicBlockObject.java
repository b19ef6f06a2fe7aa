package net.sysaza.dataimport.models;

import java.io.Serializable;

import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

@NwDataEnabled
public class DataImportLogicBlockObject implements Serializable {
	@NwDataField (key = "DataImportLogicBlockProcessType")
	private LogicBlockProcessType logicBlockType = LogicBlockProcessType.get("DEFAULT");

	@NwDataField (key = "DataImportLogicBlock")
	private String logicBlock;
	@NwDataField (key = "DataImportLogicBlockActive")
	private boolean active;

	@NwDataField (key = "DataImportLogicBlockCondition")
	private boolean condition;

	@NwDataField (key = "DataImportLogicBlockConditionField")
	private String conditionField;

	private String table;

	public DataImportLogicBlockObject() {
	}

	/**
	 * Builds an active block whose condition expects true, so once a condition field is set, that
	 * field must be true in the record to match.
	 */
	public DataImportLogicBlockObject(final String name, final LogicBlockProcessType type) {
		this.logicBlock = name;
		this.logicBlockType = type;
		this.active = true;
		this.condition = true;
	}

	public DataImportLogicBlockObject setConditionField(final String field) {
		this.conditionField = field;
		return this;
	}

	public String getName() {
		return this.logicBlock;
	}

	public String getTable() {
		return this.table;
	}

	public void setTable(final String table) {
		this.table = table;
	}

	public boolean isActive() {
		return this.active;
	}

	public LogicBlockProcessType getProcessType() {
		return this.logicBlockType;
	}

	public String getConditionField() {
		return this.conditionField;
	}

	public boolean getCondition() {
		return this.condition;
	}

	public boolean isConditional() {
		return !StringUtils.isEmpty(this.conditionField);
	}

	/**
	 * Returns false when no condition field is set. Otherwise it reads the field as a boolean and
	 * compares it with condition: with condition true, a field holding true gives true and false
	 * gives false; with condition false, only a field holding false gives true.
	 */
	public boolean checksCondition(final Document record) {
		if (StringUtils.isEmpty(this.conditionField)) {
			return false;
		}
		// A missing field defaults to the opposite of the expected value, so it never matches
		return DataUtils.getDocBool(record, this.conditionField, !this.condition) == this.condition;
	}

	public static DataImportLogicBlockObject fromDoc(final Document doc) throws NwException {
		return NwDataUtils.documentToObject(DataImportLogicBlockObject.class, doc);
	}

	public Document toDoc() throws NwException {
		return NwDataUtils.objectToDocument(this);
	}
}
