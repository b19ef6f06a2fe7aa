/*
 * Streams an XML file with StAX and treats each element whose local name equals the row tag as one
 * row, storing the text inside it under the names of its child elements. configure supplies the
 * row tag, and without one nothing matches. loadNextRow scans forward to the next row start and
 * loadRow consumes up to its closing tag, so rows are read strictly in document order. count walks
 * the file on its own reader, while skipTo advances the shared one.
 */
package net.sysaza.dataimport.parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.utils.DataImportMappingUtils;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.DID_NOT_START;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_CLOSE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_COUNT_ROWS;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_LOAD_NEXT_ROW;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_SKIP_ROWS;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_START;

public class DataImportXMLParser implements DataImportParser {

    /**
     * Null until configured; equals(null) is false, so with no tag loadNextRow returns false after
     * reading the whole file, and count returns 0.
     */
    private String rowTag;
    private XMLEventReader parser;
    private File file;
    /**
     * Held so that close can close the file the shared reader reads from.
     */
    private FileInputStream fileStream;
    private DataImportParsedRow row;

    public DataImportXMLParser(File file) {
        this.file = file;
    }

    public DataImportFileType type() {
        return DataImportFileType.XML;
    }

    public void configure(DataImportParserConfig config) {
        // A null config leaves the current row tag unchanged.
        if (config != null) {
            this.setRowTag(config.getXmlTag());
        }
    }

    public void start() throws NwSysDataImportsParsingException {
        try {
            this.fileStream = new FileInputStream(this.file);
            this.parser = createInputFactory().createXMLEventReader(this.fileStream);
        }
        catch (Exception ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_START, type().name());
        }
    }

    public void close() throws NwSysDataImportsParsingException {
        try {
            if (this.fileStream != null) this.fileStream.close();
            // Clearing the reader makes later loadNextRow and skipTo calls throw DID_NOT_START.
            this.parser = null;
        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_CLOSE, type().name());
        }
    }

    public boolean loadNextRow() throws NwSysDataImportsParsingException {

        if (this.parser == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        // A fresh row on each call, so once no row tag remains, getLoadedRow returns an empty row.
        this.row = new DataImportParsedRow();

        try {

            while (this.parser.hasNext()) {

                XMLEvent event = this.parser.nextEvent();

                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    String tag = startElement.getName().getLocalPart();
                    // Only the local name is compared, so a namespace prefix on the row element
                    // does not matter.
                    if (tag.equals(this.rowTag)) {
                        this.loadRow();
                        return true;
                    }
                }

            }

            return false;
        }
        catch (Exception ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_LOAD_NEXT_ROW, type().name());
        }

    }


    public DataImportParsedRow getLoadedRow() {
        return this.row;
    }

    public void skipTo(int offset) throws NwSysDataImportsParsingException {

        if (this.parser == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        int count = 0;

        try {

            while (this.parser.hasNext()) {

                XMLEvent event = this.parser.nextEvent();

                if (event.isEndElement()) {
                    EndElement endElement = event.asEndElement();
                    String tag = endElement.getName().getLocalPart();
                    // Counts closing row tags from the current position and returns on the
                    // offset-th. Because count is already 1 at the first test, an offset of 0 or
                    // less consumes the rest of the file. Rows read by loadNextRow have already
                    // passed their closing tag, so they are not counted again.
                    if (tag.equals(this.rowTag) && ++count == offset) return;
                }

            }

        }
        catch (Exception ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_SKIP_ROWS, type().name());
        }

    }


    public int count() throws NwSysDataImportsParsingException {

        int count = 0;

        try (FileInputStream countingStream = new FileInputStream(this.file)) {

            // A separate stream and reader leave the shared reader's position unaffected; nested
            // elements with the row name are counted too.
            XMLEventReader countParser = createInputFactory().createXMLEventReader(countingStream);

            while (countParser.hasNext()) {

                XMLEvent event = countParser.nextEvent();

                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    String tag = startElement.getName().getLocalPart();
                    if (tag.equals(this.rowTag)) {
                        count++;
                    }
                }

            }

        }
        catch (Exception e) {
            throw new NwSysDataImportsParsingException(e, true, FAILED_TO_COUNT_ROWS, type().name());
        }

        return count;
    }


    public void setRowTag(String rowTag) {
        this.rowTag = rowTag;
    }

    /**
     * Create a StAX factory that resolves neither DTDs nor external entities.
     *
     * @return factory
     */
    private static XMLInputFactory createInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // With DTD support and external entities turned off, the parser does not fetch or expand
        // outside content.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Coalescing delivers each element's text as one Characters event, so a value is not
        // stored in pieces.
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        return factory;
    }

    private void loadRow() throws XMLStreamException {

        // Name of the most recently started element, used as the key for any text that follows;
        // text directly inside the row before any child is put under a null key.
        String index = null;

        while (this.parser.hasNext()) {

            XMLEvent event = this.parser.nextEvent();

            if (event.isStartElement()) {
                StartElement startElement = event.asStartElement();
                index = startElement.getName().getLocalPart();
            }

            if (event.isEndElement()) {

                EndElement endElement = event.asEndElement();
                String tag = endElement.getName().getLocalPart();

                // Any closing tag with the row name ends the row, including one nested inside it.
                if (tag.equals(this.rowTag)) {
                    break;
                }

                continue;
            }

            // Whitespace-only text such as indentation is skipped; for
            // <row><id>7</id><name>Ann</name></row>, the row gets id and name with their cleaned
            // text.
            if (event.isCharacters() && !event.asCharacters().isWhiteSpace()) {
                Characters characters = event.asCharacters();
                String value = characters.getData();
                row.put(index, DataImportMappingUtils.cleanString(value));
            }

        }

    }

}
