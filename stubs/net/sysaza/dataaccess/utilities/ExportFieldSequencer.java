/* Stand-in for the platform's ExportFieldSequencer: orders list-view columns by their "Sequence", missing ones last. */
package net.sysaza.dataaccess.utilities;

import java.util.Comparator;

import org.bson.Document;

public class ExportFieldSequencer implements Comparator<Document> {
    public ExportFieldSequencer() {
    }

    @Override
    public int compare(final Document o1, final Document o2) {
        final Integer s1 = o1.getInteger("Sequence");
        final Integer s2 = o2.getInteger("Sequence");
        return Comparator.<Integer>nullsLast(Comparator.naturalOrder()).compare(s1, s2);
    }
}
