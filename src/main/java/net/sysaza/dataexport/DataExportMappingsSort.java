package net.sysaza.dataexport;

import java.util.Comparator;

/**
 * Comparator for sorting the column mappings of a data export by their table and column
 * sequence.
 *
 * @see net.sysaza.dataexport.DataExportColumnObject
 */
public class DataExportMappingsSort implements Comparator<DataExportColumnObject> {

  /**
   * This constant is not read anywhere in this class.
   */
  private static final long serialVersionUID = 11111112222L;
  /**
   * A sequence that is neither an Integer nor a Double compares as this value. For example, a Long
   * 3 becomes 999999999.0 and sorts after an Integer 50.
   */
  private static final double MAX_VALUE = 999999999.00;

  @Override
  public int compare(DataExportColumnObject field1, DataExportColumnObject field2) {
    // A null mapping compares equal to any other mapping.
    if (field1 == null || field2 == null) {
      return 0;
    }

    String table1 = field1.getExportTableSchema();
    String table2 = field2.getExportTableSchema();
    // A null schema becomes "", which sorts before any non-empty schema.
    if (table1 == null) {
      table1 = "";
    }
    if (table2 == null) {
      table2 = "";
    }

    Object seq1 = field1.getExportColSeq();
    Object seq2 = field2.getExportColSeq();
    // A null sequence compares as 0, so it sorts before every positive sequence of the same table.
    if (seq1 == null) {
      seq1 = 0;
    }
    if (seq2 == null) {
      seq2 = 0;
    }

    //Default used when a sequence is neither an Integer nor a Double
    double cmp1 = MAX_VALUE;
    double cmp2 = MAX_VALUE;
    // This is an exact class check. Any other Number type keeps MAX_VALUE.
    if (seq1.getClass() == Integer.class) {
      cmp1 = (Integer) seq1;
    }
    if (seq2.getClass() == Integer.class) {
      cmp2 = (Integer) seq2;
    }
    if (seq1.getClass() == Double.class) {
      cmp1 = (Double) seq1;
    }
    if (seq2.getClass() == Double.class) {
      cmp2 = (Double) seq2;
    }

    // The table schema decides the order first. The sequence only breaks ties within the same
    // table.
    int cmp = table1.compareTo(table2);
    if (cmp != 0) {
      return cmp;
    }

    return Double.compare(cmp1, cmp2);
  }
}
