/*
 * Converts Translation Workbench records in both directions. On export it reads the source and
 * translation chameleon objects nested in the record, checks that the source data item type can be
 * translated, and writes the value type, the source text and the translated text as plain string
 * fields. On import it writes the incoming target text back into the translation chameleon object
 * and sets the dirty flag when the imported source text differs from the stored source value. Both
 * directions change the given record in place and return it.
 */
package net.sysaza.translationintegration;

import static net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode.INVALID_TRANSLATION_VALUE_TYPE;
import static net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode.MISSING_REQUIRED_EXPORT_FIELD;
import static net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode.MISSING_REQUIRED_EXPORT_FIELD_VALUE;
import static net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode.MISSING_REQUIRED_IMPORT_FIELD;
import static net.sysaza.translationintegration.TranslationIntegrationException.ErrorCode.MISSING_REQUIRED_IMPORT_FIELD_VALUE;

import net.sysaza.metadata.dataitemtypes.NwChameleonObject;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Process Translation Workbench Integrations
 */
public final class TranslationWBIntegration implements TranslationIntegration {

  /**
   * Record field names that hold the source and translation chameleon objects as nested documents.
   */
  private static final String SOURCE_CHAMELEON_OBJECT = "SourceValueChameleonDependent";
  private static final String TRANSLATION_CHAMELEON_OBJECT = "TranslationValueChameleonDependent";

  @Override
  public Document processExport(Document record) {

    // source value
    NwChameleonObject sourceChameleon = extractChameleonObject(record, SOURCE_CHAMELEON_OBJECT);
    // extractChameleonObject returns null when the nested source document is absent, which is
    // reported under the source field name.
    if (sourceChameleon == null) {
      throw new TranslationIntegrationException(MISSING_REQUIRED_EXPORT_FIELD, SOURCE_CHAMELEON_OBJECT);
    }
    DataItemType dataItemType = sourceChameleon.getDataItemType();
    String dataItemName = sourceChameleon.getDataItemName();
    // This runs before anything is written, so an unsupported type throws with the record
    // untouched; TextEditor maps to HTML, other text types to TEXT and number types to NUMBER.
    TranslationValueType type = getTranslationValueType(dataItemType, dataItemName);
    record.put(TRANSLATION_TYPE, type.toString());
    // A null source value becomes an empty string, which the next check rejects; a number value
    // such as 12.5 becomes the text 12.5.
    String translatableText = castTranslationValue(sourceChameleon.getValue(), dataItemType, dataItemName);
    if (StringUtils.isEmpty(translatableText)) {
      throw new TranslationIntegrationException(MISSING_REQUIRED_EXPORT_FIELD_VALUE, SOURCE_CHAMELEON_OBJECT);
    }
    record.put(TRANSLATION_SOURCE_VALUE, translatableText);

    // translated value
    NwChameleonObject targetChameleon = extractChameleonObject(record, TRANSLATION_CHAMELEON_OBJECT);
    if (targetChameleon == null) {
      throw new TranslationIntegrationException(MISSING_REQUIRED_EXPORT_FIELD, TRANSLATION_CHAMELEON_OBJECT);
    }
    // The target is cast using the source's type and name, and a null translation is not rejected:
    // it is written as an empty string.
    String translatedText = castTranslationValue(targetChameleon.getValue(), dataItemType, dataItemName);
    record.put(TRANSLATION_TARGET_VALUE, translatedText);
    return record;
  }

  /**
   * Returns null instead of throwing so that each caller can report its own field name.
   */
  private static NwChameleonObject extractChameleonObject(Document record, String chameleonField) {
    Document chameleonDoc = record.get(chameleonField, Document.class);
    if (chameleonDoc == null) {
      return null;
    }
    return TranslationIntegration.docToChameleonObject(chameleonDoc);
  }

  /**
   * Number types are stringified, while text types are cast straight to String, so a text item
   * holding a non-String value would raise ClassCastException.
   */
  private static String castTranslationValue(Object translatableObject, DataItemType dataItemType, String dataItemName) {
    if (translatableObject == null) {
      return "";
    }
    if (dataItemType.isNumber()) {
      return String.valueOf(translatableObject);
    }
    if (dataItemType.isText()) {
      return (String) translatableObject;
    }
    throw new TranslationIntegrationException(INVALID_TRANSLATION_VALUE_TYPE, dataItemName, dataItemType.getValue());
  }

  private static TranslationValueType getTranslationValueType(DataItemType dataItemType, String dataItemName) {
    TranslationValueType type = TranslationValueType.getFromDataItemType(dataItemType);
    if (type == TranslationValueType.NOT_SUPPORTED) {
      throw new TranslationIntegrationException(INVALID_TRANSLATION_VALUE_TYPE, dataItemName, dataItemType.getValue());
    }
    return type;
  }

  @Override
  public Document processImport(Document record) throws NwException {
    Document translationDoc = record.get(TRANSLATION_CHAMELEON_OBJECT, Document.class);
    if (translationDoc == null) {
      throw new TranslationIntegrationException(MISSING_REQUIRED_IMPORT_FIELD, TRANSLATION_CHAMELEON_OBJECT);
    }
    // Import requires a non-empty target text, unlike export, which accepts an empty translation.
    String translationValue = record.getString(TRANSLATION_TARGET_VALUE);
    if (StringUtils.isEmpty(translationValue)) {
      throw new TranslationIntegrationException(MISSING_REQUIRED_IMPORT_FIELD_VALUE, TRANSLATION_TARGET_VALUE);
    }
    NwChameleonObject translatedObject = TranslationIntegration.docToChameleonObject(translationDoc);
    // Replaces the chameleon's value with the translated text and stores it back as a document
    // before the dirty check, which reads only the source fields.
    translatedObject.setValues(translationValue);
    record.put(TRANSLATION_CHAMELEON_OBJECT, TranslationIntegration.chameleonObjectToDoc(translatedObject));

    // set the dirty state
    boolean dirty = deriveTranslationDirty(record);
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
    // Compares the source value stored in the record with the source text sent back by the import:
    // a stored Hello and an imported Hallo give true, while equal strings or two nulls give false.
    NwChameleonObject sourceValueOld = NwDataUtils.documentToObject(NwChameleonObject.class, record.get(SOURCE_CHAMELEON_OBJECT, Document.class));
    String sourceValueImported = record.getString(TRANSLATION_SOURCE_VALUE);
    return !StringUtils.equals(sourceValueOld.getValueAsString(), sourceValueImported);
  }
}
