/*
 * Turns one mapped input row into a BSON Document for the table. Each mapped field is looked up in
 * the table's metadata, DataHandler.get picks a handler by field type, and the handler's converted
 * value is stored under the same field name.
 */
package net.sysaza.quickimport.wranglers;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.handlers.DataHandler;

import org.bson.Document;

public class MappedToDocWrangler {
	
	private final SupplierService supplier;
	private final TableInfo tableInfo;
	
	public MappedToDocWrangler(SupplierService supplier, TableInfo tableInfo) {
		this.supplier = supplier;
		this.tableInfo = tableInfo;
	}
	
	public Document wrangle(MappedOutput map) {
		Document doc = new Document();
		
		// The lambda's value is not used; each handler reads the value back from map by field
		// name.
		map.forEach((field, value) -> {
			FieldInfo fieldInfo = tableInfo.getFieldInfo(field);
			// fields unknown to the table are skipped
			if (fieldInfo == null) {
				return;
			}
			
			DataHandler handler = DataHandler.get(fieldInfo);
			
			// A null supplier fails only for table lookup fields, because their handler requires
			// one.
			doc.put(field, handler.handle(fieldInfo, map, supplier));
		});
		
		return doc;
	}
}
