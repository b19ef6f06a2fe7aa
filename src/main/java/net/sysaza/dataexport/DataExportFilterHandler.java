package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.DataItemUtilities;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Static helpers that turn export filter entries into query documents. The class cannot be
 * instantiated.
 */
class DataExportFilterHandler {
	private DataExportFilterHandler() {}

	/**
	 * create the workflow state queries, one per non-empty workflow state, when the table is workflow enabled.
	 * @param workflowFilter the workflow states to filter on
	 * @return the workflow queries
	 */
	static List<Document> createWorkflowQuery(NwContext nwCtx, BdmProcessor bdm, List<DataExportWFObject> workflowFilter) throws NwException {
		List<Document> workflowQuery = new ArrayList<>();
		// A table that is not workflow enabled always gets an empty list, so no workflow clause is
		// added whatever the filter holds.
		if (bdm.isWorkflowEnabled(nwCtx)) {
			for (DataExportWFObject wfObject : workflowFilter) {
				// Entries with a null or empty state are skipped rather than matched against an
				// empty state.
				if (StringUtils.isEmpty(wfObject.getExportWorkflowState())) {
					continue;
				}
				workflowQuery.add(new Document("$ex_znwWorkflowInstance:WorkflowCurrentState", wfObject.getExportWorkflowState()));
			}
		}

		return workflowQuery;
	}
	
	/**
	 * combine the and, or and workflow queries into the given query under an '$and'.
	 * @param query the document the combination is put into
	 * @return the query
	 */
	static Document createCombinationQuery(List<Document> andQuery, List<Document> orQuery, List<Document> workflowQuery, Document query) {
		List<Document> combinationQuery = new ArrayList<>();
		if (!andQuery.isEmpty()) {
			combinationQuery.add(new Document("$and", andQuery));
		}
		
		if (!orQuery.isEmpty()) {
			combinationQuery.add(new Document("$or", orQuery));
		}
		
		// Workflow states are ORed among themselves, and that group is then ANDed with the others.
		// For example, and [A,B], or [C] and states [S1,S2] give $and: [{$and:[A,B]}, {$or:[C]},
		// {$or:[S1,S2]}].
		if (!workflowQuery.isEmpty()) {
			combinationQuery.add(new Document("$or", workflowQuery));
		}

		// When all three lists are empty the query is returned unchanged, so no empty $and is
		// written. Otherwise any existing $and key in the query is replaced.
		if (!combinationQuery.isEmpty()) {
			query.put("$and", combinationQuery);
		}

		return query;
	}

	/**
	 * Figure out the right key/value/exportOp to be inserted.
	 * @param ddItem the data dictionary item for the key
	 * @param value the value of the query
	 * @param subItem subItem should not be null, but empty, no worries about null pointer
	 * @return the doc object
	 * @throws NwException on error
	 */
	static Document createQueryDoc(NwContext nwCtx, DataDictBuilder ddItem, String subItem, String exportOp, Object value, String joinTableFieldIsOver) throws NwException {
		String filterField = getFilterField(nwCtx, ddItem);
		boolean subItemMulti = false;
		// With a null or empty sub item nothing is read. A sub item whose LookupType is "Multiple"
		// makes eq and ne use the multi operators.
		if (!StringUtils.isEmpty(subItem)) {
			Document subDataItem = DataItemUtilities.readDataItem(nwCtx, subItem, nwCtx.getLifecycle());
			if (StringUtils.equals(subDataItem.getString("LookupType"), "Multiple")) {
				subItemMulti = true;
			}
			
			// Only Schema Lookup items take the sub item into the field name. Other types keep the
			// field from getFilterField.
			if (ddItem.getType().equals("Schema Lookup")) {
				filterField = "$sl_" + filterField + "_" + subItem;
			}
		}
		
		// The join table prefix is applied last, so it wraps any $sl_ form. For example, "Order"
		// and "$sl_Cust_Name" give "Order$$sl_Cust_Name".
		if (!StringUtils.isEmpty(joinTableFieldIsOver)) {
			filterField = joinTableFieldIsOver + "$" + filterField;
		}
		
		return createSingularQueryWithOperation(ddItem, filterField, exportOp, value, subItemMulti);
	}

	/**
	 * Singular queries with an operation.
	 * @param dataItem the item to do this to.
	 * @param keyField the key field matching the operations
	 * @param queryOperator the operator to use
	 * @param valueToQueryFor the value
	 * @return the document
	 * @throws NwSysDataExportException on error
	 */
	private static Document createSingularQueryWithOperation(DataDictBuilder dataItem, String keyField, String queryOperator, Object valueToQueryFor, boolean isMultipleSubItems) throws NwSysDataExportException {
		// The operator is matched case-insensitively, so "EQ" and "eq" are the same. An unknown
		// operator raises INVALID_EXPORT_OP.
		switch (queryOperator.toLowerCase()){
		case "eq":
			return createQueryEqualDoc(dataItem, valueToQueryFor, keyField, isMultipleSubItems);
		case "ne":
			// For multi-value lookups, not-equal becomes $multini over a one-element list.
			if (dataItem.getMultipleLookup() || isMultipleSubItems) {
				return new Document(keyField, new Document("$multini", Collections.singletonList(valueToQueryFor)));
			}
			return new Document(keyField, new Document("$ne", valueToQueryFor));
		case "gt":
			return new Document(keyField, new Document("$gt", valueToQueryFor));
		case "ge":
			return new Document(keyField, new Document("$ge", valueToQueryFor));
		case "lt":
			return new Document(keyField, new Document("$lt", valueToQueryFor));
		case "le":
			return new Document(keyField, new Document("$le", valueToQueryFor));
		// The given value is ignored for an empty test.
		case "empty":
			return new Document(keyField, new Document("$empty", ""));
		default:
			throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_EXPORT_OP, queryOperator);
		}
	}

	/**
	 * In the case of equals, we have many different cases. Example, if the inventory search allows wildcards, we would want to allow that. We will not always however.
	 * @param ddItem the item we are doing this to.
	 * @param value the value to query for
	 * @param filterField the filter name
	 * @param subItemMulti Whether the underlying field is a multi-lookup
	 * @return the doc
	 */
	private static Document createQueryEqualDoc(DataDictBuilder ddItem, Object value, String filterField, boolean subItemMulti) {
		// Multi lookups are handled first, so wildcards are never applied to them.
		if (ddItem.getMultipleLookup() || subItemMulti) {
			return new Document(filterField, new Document("$multi", Collections.singletonList(value)));
		}

		// One leading and one trailing * or % are stripped and $like is used. "*abc%" gives "abc",
		// "**abc" gives "*abc", and a lone "*" gives an empty $like value.
		if (value instanceof String stringValue && (stringValue.startsWith("*") || stringValue.endsWith("*") || stringValue.startsWith("%") || stringValue.endsWith("%"))) {
			if (stringValue.startsWith("*") || stringValue.startsWith("%")) {
				stringValue = stringValue.substring(1);
			}
			if (stringValue.endsWith("*") || stringValue.endsWith("%")) {
				stringValue = stringValue.substring(0, stringValue.length() - 1);
			}
			return new Document(filterField, new Document("$like", stringValue));
		}

		return new Document(filterField, value);
	}

	/**
	 * returns the field that matters, generally the primary key unless it is a lookup table.
	 * @param ddItem the data dictionary item
	 * @return the field
	 * @throws NwException on error
	 */
	private static String getFilterField(NwContext nwCtx, DataDictBuilder ddItem) throws NwException {
		// Types listed in DATA_ITEM_TYPES, compared lower-cased, are queried by the item's own
		// name.
		if (Arrays.asList(DataExportConstants.DATA_ITEM_TYPES).contains(ddItem.getType().toLowerCase())) {
			return ddItem.getName();
		}
		
		if (StringUtils.equalsIgnoreCase(ddItem.getType(), "currency")) {
			return "$ex_" + ddItem.getName() + ":CurrencyValue";
		}

		BdmProcessor objectBdm;

		// Every other type is treated as a lookup, queried by the lookup field of its object
		// schema. "Customer" with lookup field "CustNo" gives "$ex_Customer:CustNo". A schema that
		// cannot be loaded, or that lacks a lookup field, raises an export exception.
		try {
			objectBdm = BdmProcessor.createBdmProcessor(nwCtx, ddItem.getObjectSchema());
		} catch (NwException ex) {
			throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.INVALID_LOOKUP_BDM, ddItem.getType());
		}
		String primaryFieldName = objectBdm.getLookupField();
		if (StringUtils.isEmpty(primaryFieldName)) {
			throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.INVALID_LOOKUP_FIELD);
		}
		return "$ex_" + ddItem.getName() + ":" + primaryFieldName;
	}
}
