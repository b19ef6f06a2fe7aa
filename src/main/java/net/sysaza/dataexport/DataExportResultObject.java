package net.sysaza.dataexport;

import org.bson.Document;

/**
 * Simple holder object for data export that houses the most recently fetched row, and the current
 * table it was fetched from.
 */
class DataExportResultObject {

  /**
   * This starts as an empty document, never null, so reading before the first row gives an empty
   * document.
   */
  private Document singleResultItem = new Document();
  /**
   * This stays null until a row is set. updateExportDriver dereferences it, so it must be set
   * first.
   */
  private TableData currentTableRecordIsOver = null;

  /**
   * Getter standardized for {@link #singleResultItem}.
   *
   * @return single result item stored here
   */
  Document getSingleResultItem() {
    return singleResultItem;
  }

  /**
   * Getter standardized for {@link #currentTableRecordIsOver}.
   *
   * @return current table record this holds a row from
   */
  TableData getCurrentTableRecordIsOver() {
    return currentTableRecordIsOver;
  }

  /**
   * Setter standardized for {@link #singleResultItem}.
   *
   * @param singleResultItem the newly fetched row
   */
  void setSingleResultItem(Document singleResultItem) {
    this.singleResultItem = singleResultItem;
  }

  /**
   * Setter standardized for {@link #currentTableRecordIsOver}.
   *
   * @param currentTableRecordIsOver the table the newly fetched row is from
   */
  void setCurrentTableRecordIsOver(TableData currentTableRecordIsOver) {
    this.currentTableRecordIsOver = currentTableRecordIsOver;
  }
}
