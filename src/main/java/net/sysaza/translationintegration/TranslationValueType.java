package net.sysaza.translationintegration;

import net.sysaza.metadata.listlookups.DataItemType;

/**
 * Type of value to translate
 */
public enum TranslationValueType {
  TEXT, HTML, NUMBER, NOT_SUPPORTED;

  /**
   * Retrieve associated value type
   * @param type data item type
   * @return type of value to be translated
   */
  public static TranslationValueType getFromDataItemType(DataItemType type) {
    // Tested before isText so that a TextEditor item always maps to HTML.
    if (type == DataItemType.TextEditor) {
      return HTML;
    } else if (type.isText()) {
      return TEXT;
    } else if (type.isNumber()) {
      return NUMBER;
    } else {
      return NOT_SUPPORTED;
    }
  }
}
