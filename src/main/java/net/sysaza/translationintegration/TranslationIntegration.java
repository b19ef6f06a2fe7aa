package net.sysaza.translationintegration;

import net.sysaza.metadata.dataitemtypes.NwChameleonObject;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsRuntimeException;

import org.bson.Document;

/**
 * Process integration requests for translatable text
 *
 */
public interface TranslationIntegration {

  /**
   * Export writes this, and import compares it with the stored source to set DIRTY.
   */
  String TRANSLATION_SOURCE_VALUE = "TranslationIntegrationSourceValue";
  /**
   * Carries the translated text out on export and back in on import.
   */
  String TRANSLATION_TARGET_VALUE = "TranslationIntegrationTargetValue";
  String TRANSLATION_TYPE = "TranslationIntegrationType";
  String DIRTY = "TranslationDirty";

  /**
   * Prepares a record for export.
   *
   * @param record
   *     the source value
   * @return the configured {@link Document}, or {@code null}
   */
  Document processExport(Document record);

  /**
   * Processes an imported record.
   *
   * @param record
   *     the imported value
   * @return the configured {@link Document}
   * @throws NwException
   *     in case of any error
   */
  Document processImport(Document record) throws NwException;

  /**
   * Method to convert from a document to a chameleon object
   *
   * @param doc
   *     the document that's a chameleon object
   * @return the chameleon object from the given document
   */
  static NwChameleonObject docToChameleonObject(Document doc) {
    // Checked failures are rethrown as runtime exceptions because processExport declares no
    // checked exceptions.
    try {
      return NwDataUtils.documentToObject(NwChameleonObject.class, doc);
    } catch (NwSysDataUtilsException e) {
      throw new NwSysDataUtilsRuntimeException(e);
    }
  }

  /**
   * Method to convert from an object to a document
   *
   * @param object
   *     the object to convert to a document
   * @return the value as a document
   */
  static Document chameleonObjectToDoc(Object object) {
    // Wrapped for the same reason as docToChameleonObject.
    try {
      return NwDataUtils.objectToDocument(object);
    } catch (NwSysDataUtilsException e) {
      throw new NwSysDataUtilsRuntimeException(e);
    }
  }
}
