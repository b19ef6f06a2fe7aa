/*
 * Orders export mappings by ascending export column sequence using Double.compare, and treats any
 * pair with a null side as equal.
 */
package net.sysaza.dataexport;

import java.util.Comparator;

public class DataExportJoinedMappingsSort implements Comparator<DataExportMappingInfo> {
    @Override
    public int compare(final DataExportMappingInfo first, final DataExportMappingInfo second) {
        if ((first == null) || (second == null)) {
            return 0;
        }

        final double seq1 = first.getExportColSeq();
        final double seq2 = second.getExportColSeq();

        return Double.compare(seq1, seq2);
    }
}
