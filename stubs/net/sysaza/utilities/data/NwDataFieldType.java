/* Stand-in for the platform's NwDataFieldType: the data item type of a mapped field (informative here). */
package net.sysaza.utilities.data;

public enum NwDataFieldType {
    TEXT, SUBTABLE, TRUEFALSE, NUMBER, ID, EMAIL
}
