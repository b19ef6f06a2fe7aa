package net.sysaza.translationintegration;

import net.sysaza.metadata.dataitemtypes.NwChameleonObject;
import net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Process integration requests for translatable text
 *
 */
public class TranslatableTextIntegration implements TranslationIntegration {

  static final String TRANSLATION_CHAMELEON_OBJECT = "TranslationValueCham";
  static final String SOURCE_CHAMELEON_OBJECT = "TranslationSourceValueCham";

  @Override
  public Document processExport(Document record) {
    // Export is never reached from TranslationIntegrationLB, which calls only processImport. The
    // interface allows a null return.
    return null;
  }

  @Override
  public Document processImport(Document record) throws NwException {
    Document translationDoc = record.get(TRANSLATION_CHAMELEON_OBJECT, Document.class);
    if (translationDoc == null) {
      throw new TranslationIntegrationException(ErrorCode.MISSING_REQUIRED_IMPORT_FIELD, TRANSLATION_CHAMELEON_OBJECT);
    }
    String translationValue = record.getString(TRANSLATION_TARGET_VALUE);
    // Both absent and empty target text are rejected, so an import can never clear an existing
    // translation.
    if (StringUtils.isEmpty(translationValue)) {
      throw new TranslationIntegrationException(ErrorCode.MISSING_REQUIRED_IMPORT_FIELD_VALUE, TRANSLATION_TARGET_VALUE);
    }

    // set the translated text
    NwChameleonObject translatedObject = TranslationIntegration.docToChameleonObject(translationDoc);
    translatedObject.setValues(translationValue);

    // add translated object back to document
    record.put(TRANSLATION_CHAMELEON_OBJECT, TranslationIntegration.chameleonObjectToDoc(translatedObject));

    // set the dirty state
    boolean dirty = deriveTranslationDirty(record);
    // The dirty check reads only source fields, so it does not depend on the translation object
    // written just above.
    record.put(DIRTY, dirty);
    return record;
  }

  /**
   * Derive the dirty flag state from the incoming {@code TranslationIntegrationSourceValue}
   *
   * @param record
   *     the incoming data record
   * @return {@code true} if the source text has changed
   * @throws NwException
   *     if the stored source value cannot be read
   */
  static boolean deriveTranslationDirty(Document record) throws NwException {
    NwChameleonObject sourceValueOld = NwDataUtils.documentToObject(NwChameleonObject.class, record.get(SOURCE_CHAMELEON_OBJECT, Document.class));
    String sourceValueImported = record.getString(TRANSLATION_SOURCE_VALUE);
    // Compares the stored source with the source text sent on export. Stored "Hello" and imported
    // "Hello" gives false, while imported "Hello!" gives true. Two nulls count as equal.
    return !StringUtils.equals(sourceValueOld.getValueAsString(), sourceValueImported);
  }
}
