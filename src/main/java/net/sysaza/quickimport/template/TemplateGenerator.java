/*
 * Contract for writing a blank import template for a table to a stream.
 */
package net.sysaza.quickimport.template;

import java.io.OutputStream;

import net.sysaza.quickimport.core.TableInfo;

public interface TemplateGenerator {
	
	void generate(TableInfo tableInfo, OutputStream output);
}
