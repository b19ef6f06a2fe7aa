/*
 * Caches data item definitions for an import template's destination table, along with the names of
 * system fields. Both maps are filled in the constructor. get(mapping) adds any definition it has
 * to read, and those additions later affect validate.
 */
package net.sysaza.dataimport.utils;

import java.util.Map;

import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.DataItemUtilities;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.mappingtypes.tablelookups.DataImportTableLookups;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.models.DataImportTemplatesObject;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.map.HashedMap;
import org.bson.Document;

public class DataImportDataItemCache {

  private NwContext nwCtx;
  private DataImportTemplatesObject template;
  /**
   * Only the keys are used, through isSystemField.
   */
  private Map<String, DataDictBuilder> systemInfo = new HashedMap();
  private Map<String, DataDictBuilder> dataItems = new HashedMap();

  public DataImportDataItemCache(final NwContext nwCtx, final DataImportTemplatesObject template)
      throws NwException {
    this.nwCtx = nwCtx;
    this.template = template;

    systemInfo.putAll(DataImportDbUtils.getDataItems(nwCtx, "znwSystemInfo"));
    dataItems.putAll(DataImportDbUtils.getDataItems(nwCtx, template.getDestinationTable()));
  }

  /**
   * Returns only definitions that are already cached; it never reads from storage.
   */
  public DataDictBuilder get(final String dataItem) {
    return dataItems.get(dataItem);
  }

  public boolean isSystemField(final String dataItem) {
    return systemInfo.containsKey(dataItem);
  }

  /**
   * Returns null for a null mapping or one that is not a data item. Otherwise it tries the
   * mapping's own definition, then the cache, and only when the name is not a key at all does it
   * read and build the definition and cache it. A key cached with a null value therefore returns
   * null without a read.
   */
  public DataDictBuilder get(final DataImportMappingsObject mapping) throws NwException {

    if (mapping == null || mapping.isNotADataItem()) {
      return null;
    }

    final String dataItemName = mapping.getDataItemName();
    DataDictBuilder dataItem = mapping.getDataItem();
    if (dataItem == null) {
      dataItem = dataItems.get(dataItemName);
    }
    if (dataItem == null && !dataItems.containsKey(dataItemName)) {
      final Document dataItemDoc = DataItemUtilities.readDataItem(this.nwCtx, dataItemName, nwCtx.getLifecycle());
      dataItem = new DataDictBuilder.Builder(nwCtx, dataItemName, dataItemDoc).build();
      dataItems.put(dataItemName, dataItem);
    }

    return dataItem;
  }

  /**
   * Looks only at the cache, so a definition added earlier by get(mapping) lets a field pass even
   * if it is not in the destination table. Work fields and table-lookup special types are exempt,
   * and this returns the cache for chaining.
   */
  public DataImportDataItemCache validate(final DataImportMappingsObject mapping) throws NwException {
    if (mapping == null || mapping.isNotADataItem()) {
      return this;
    }
    final String dataItemName = mapping.getDataItemName();
    final DataDictBuilder dataItem = dataItems.get(dataItemName);
    if (dataItem == null && !mapping.isWorkfield() && !DataImportTableLookups.isType(mapping.getSpecialType())) {
      throw new NwSysDataImportsConfigException(
          NwSysDataImportsConfigException.ErrorCode.HAS_MAPPED_FIELD_NOT_IN_DESTINATION_TABLE, dataItemName,
          template.getDestinationTable());
    }

    return this;
  }

}
