/*
 * Stand-in for the platform's NwTableType: the kind of a table definition (key "TableSchemaType" of a TableSchemas
 * record). Standard and Sub tables hold records of their own; a Component is the shape of an embedded value (Name,
 * Address, the workflow instance), a HeaderDetail pairs a header table with its detail tables, a Join joins tables.
 */
package net.sysaza.metadata.listlookups;

public enum NwTableType {
    Standard(true), Sub(true), Component(false), HeaderDetail(false), Join(false);

    private final boolean persisted;

    NwTableType(final boolean persisted) {
        this.persisted = persisted;
    }

    /** The constant of that name, or null for null or an unknown name. */
    public static NwTableType getEnum(final String value) {
        for (final NwTableType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /** Whether the table's records are stored in a table of their own. */
    public boolean isPersisted() {
        return persisted;
    }
}
