package net.sysaza.dataimport.mapping;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * One entry of the {@link MasterMappingIndex}: a source column (index), the data item
 * it fills and the mapping that handles it. Entries are equal when they have the same index, so the
 * last mapping registered for a source column replaces the earlier one.
 */
class MappingIndex {

	private final String index;
	private final String name;
	private final MasterMapping mapping;

	/**
	 * The header argument is not stored.
	 */
	MappingIndex(final String index, final String header, final String dataItem, final MasterMapping mapping) {
		this.index = index;
		this.name = dataItem;
		this.mapping = mapping;
	}

	/**
	 * @return true if the entry has no source column (constants, system fields, ignored columns)
	 */
	boolean isEmpty() {
		return StringUtils.isEmpty(index);
	}

	String getIndex() {
		return index;
	}

	String getName() {
		return name;
	}

	MasterMapping getMapping() {
		return mapping;
	}

	/**
	 * Only the index counts. Entries without a source column all have a null index, so they equal
	 * one another and collapse into one entry in a set or map.
	 */
	@Override
	public boolean equals(final Object other) {
		return other instanceof MappingIndex && Objects.equals(index, ((MappingIndex) other).index);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(index);
	}
}
