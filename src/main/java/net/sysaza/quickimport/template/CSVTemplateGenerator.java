/*
 * Writes a CSV template that is only a header row, with one column for each field that passes
 * filter. The output stream is left open for the caller.
 */
package net.sysaza.quickimport.template;

import java.io.OutputStream;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.writers.CSVFileWriter;

import org.apache.commons.lang3.StringUtils;

public class CSVTemplateGenerator implements TemplateGenerator {
	
	@Override
	public void generate(TableInfo tableInfo, OutputStream output) {
		CSVFileWriter writer = new CSVFileWriter(output);
		writer.startHeader();
		tableInfo.forEach(CSVTemplateGenerator::filter, field -> writer.addHeader(field.getFieldName()));
		writer.writeHeader();
	}
	
	public static boolean filter(FieldInfo field) {
		// A currency field is kept only when it names a sub-field; every non-currency field is
		// kept.
		return !field.isCurrency() || !StringUtils.isEmpty(field.getSubField());
	}
}
