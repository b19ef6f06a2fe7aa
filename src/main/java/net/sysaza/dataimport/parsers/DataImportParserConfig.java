/*
 * Holds the XML row tag passed to configure; the setter returns this for chaining.
 */
package net.sysaza.dataimport.parsers;

public class DataImportParserConfig {

    private String xmlTag;

    public DataImportParserConfig setXmlTag(String xmlTag) {
        this.xmlTag = xmlTag;
        return this;
    }

    public String getXmlTag() {
        return this.xmlTag;
    }

}
