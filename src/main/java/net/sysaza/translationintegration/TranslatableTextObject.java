/*
 * Holds one translation entry as four fields, each marked required and tied to a data key by
 * @NwDataField; the class only stores and returns these values, and no setter checks its argument.
 */
package net.sysaza.translationintegration;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

/**
 * Class to apply to the Translatable Text metadata's chameleon objects so that we have access to their individual pieces of data
 *
 */
@NwDataEnabled
public class TranslatableTextObject {

  /**
   * The key TranslationDirty is the same string as the DIRTY field name that the import paths
   * write onto the record as a boolean.
   */
  @NwDataField(key = "TranslationDirty", required = true)
  private boolean dirtyTranslation;
  /**
   * The value, language and id keys below are required like the dirty flag, but a null or empty
   * string can still be set through the setters.
   */
  @NwDataField(key = "TranslationValue", required = true)
  private String translationValue;
  @NwDataField(key = "TranslationLanguage", required = true)
  private String translationLanguage;
  @NwDataField(key = "TranslationId", required = true)
  private String translationId;

  public void setDirtyTranslation(boolean dirtyTranslation) {
    this.dirtyTranslation = dirtyTranslation;
  }

  public String getTranslationValue() {
    return translationValue;
  }

  public void setTranslationValue(String translationValue) {
    this.translationValue = translationValue;
  }

  public String getTranslationLanguage() {
    return translationLanguage;
  }

  public void setTranslationLanguage(String translationLanguage) {
    this.translationLanguage = translationLanguage;
  }

  public String getTranslationId() {
    return translationId;
  }

  public void setTranslationId(String translationId) {
    this.translationId = translationId;
  }

  public boolean isDirtyTranslation() {
    return dirtyTranslation;
  }
}
