/* Stand-in for the platform's FetchSpecification: which table to fetch, with which filter and sort. */
package net.sysaza.dataaccess.nate;

import java.util.List;

import org.bson.Document;

public class FetchSpecification {
    private final String table;
    private final Document filterCriteria;
    private final List<String> sortOrder;

    private FetchSpecification(final Builder builder) {
        this.table = builder.table;
        this.filterCriteria = builder.filterCriteria;
        this.sortOrder = builder.sortOrder;
    }

    String getTable() {
        return table;
    }

    Document getFilterCriteria() {
        return filterCriteria;
    }

    List<String> getSortOrder() {
        return sortOrder;
    }

    public static class Builder {
        private String table;
        private Document filterCriteria;
        private List<String> sortOrder;

        public Builder() {
        }

        public FetchSpecification.Builder setTable(final String table) {
            this.table = table;
            return this;
        }

        public FetchSpecification.Builder setFilterCriteria(final Document filterCriteria) {
            this.filterCriteria = filterCriteria;
            return this;
        }

        public FetchSpecification.Builder setSortOrder(final List<String> sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public FetchSpecification build() {
            return new FetchSpecification(this);
        }
    }
}
