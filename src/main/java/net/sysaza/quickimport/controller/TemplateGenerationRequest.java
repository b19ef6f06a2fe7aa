/*
 * Holds the columns a template should contain, plus a derived set of base field names used to
 * filter a table's fields. The columns are read from JSON through NwData annotations. The set is
 * kept in step by addColumn and rebuilt by the post-deserialization hook. fromString and toJson
 * convert to and from JSON text, and they wrap checked mapping errors in runtime exceptions.
 */
package net.sysaza.quickimport.controller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataPostDeserialization;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsRuntimeException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

@NwDataEnabled
public class TemplateGenerationRequest {

    public static final String TEMPLATE_COLUMNS = "columns";

    @NwDataField(key = TEMPLATE_COLUMNS)
    private List<Column> columns;

    public TemplateGenerationRequest(){
        columns = new ArrayList<>();
    }

    public List<Column> getColumns(){
        return columns;
    }

    public TemplateGenerationRequest addColumn(final TemplateGenerationRequest.Column column){
        columns.add(column);
        columnSet.add(getFieldName(column));
        return this;
    }

    /**
     * Each entry is a column's field name cut at its first underscore. The field is initialized
     * before the constructor body runs, even though it is declared after it.
     */
    private Set<String> columnSet = new HashSet<>();

    public Set<String> getColumnSet(){
        return columnSet;
    }

    /**
     * The set is replaced outright and is not reconciled with the columns list.
     */
    public TemplateGenerationRequest setColumnSet(final Set<String> columnSet){
        this.columnSet = columnSet;
        return this;
    }

    @NwDataPostDeserialization
    private void postDeserialize(){
        if(CollectionUtils.isNotEmpty(columns)){
            columnSet = columns.stream().map(TemplateGenerationRequest::getFieldName).collect(Collectors.toSet());
        } else {
            columnSet = new HashSet<>();
        }
    }

    /**
     * Keeps the text before the first underscore: "amount_currency" gives "amount" and "a_b_c"
     * gives "a". A name without an underscore is returned unchanged.
     */
    private static String getFieldName(final Column column){
        final String fieldName = column.getFieldName();
        if(fieldName.contains("_")){
            return fieldName.substring(0, fieldName.indexOf("_"));
        } else {
            return fieldName;
        }
    }

    @NwDataEnabled
    public static class Column{


        public static final String FIELD = "field";

        @NwDataField(key = FIELD)
        private String fieldName;

        public String getFieldName(){
            return fieldName;
        }

        public Column setField(String fieldName){
            this.fieldName = fieldName;
            return this;
        }
    }

    public String toJson(){
        try {
            return NwDataUtils.objectToDocument(this).toJson();
        } catch (NwSysDataUtilsException e) {
            throw new NwSysDataUtilsRuntimeException(e);
        }
    }

    public static TemplateGenerationRequest fromString(final String request){
        // Null or empty input yields an empty request instead of a parse error.
        if(StringUtils.isEmpty(request)){
            return new TemplateGenerationRequest();
        } else {
            try {
                return NwDataUtils.documentToObject(TemplateGenerationRequest.class, Document.parse(request));
            } catch (NwSysDataUtilsException e) {
                throw new NwSysDataUtilsRuntimeException(e);
            }
        }
    }
}
