package net.sysaza.dataimport.enums.specialmappingsubtypes;

/**
 * Common marker for the sub types of special mappings.
 */
public interface SubType {
}
