/*
 * Collects picture mappings during setup and, for each row, runs every DataImportPicture to add
 * its image field. preSetup must come first, since add and validate read the context and the
 * master index. add checks the header type, data source type and source field, binds a constant or
 * a column index, and records the mapping in the master index. During process, a failure on a
 * picture that allows missing files is logged as a row error and the loop moves on. Other failures
 * propagate.
 */
package net.sysaza.dataimport.mappingtypes.pictures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportHeaderType;
import net.sysaza.dataimport.enums.DataImportSpecialMappingType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.dataimport.mapping.MasterMappingIndex;
import net.sysaza.dataimport.mappingtypes.DataImportMappingType;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.dataimport.utils.DataImportMappingIndex;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;

public class DataImportPictures implements DataImportMappingType {

    private DataImportContext diCtx;
    private MasterMappingIndex masterIndex;
    private List<DataImportPicture> pictures = new ArrayList<>();
    /**
     * Only these header types pass validate; any other raises INVALID_IMAGE_MAPPING_HEADER.
     */
    private static final EnumSet<DataImportHeaderType> validHeaderTypes = EnumSet.of(
            DataImportHeaderType.HEADER,
            DataImportHeaderType.COLUMN,
            DataImportHeaderType.CONSTANT);

    @Override
    public boolean isType(DataImportMappingsObject mapping) {
        return mapping.getSpecialType() == DataImportSpecialMappingType.PICTURE;
    }

    @Override
    public boolean add(DataImportMappingsObject mapping, DataImportParsedRow headerRow, DataImportMappingIndex mappingIndex) throws NwException {
        // A non-picture mapping is declined with false before any validation.
        if (!isType(mapping))
            return false;

        validate(mapping);

        DataImportPicture picture = new DataImportPicture(diCtx, mapping);
        if (mapping.getHeaderType() == DataImportHeaderType.CONSTANT) {
            picture.setConstant();
        } else {
            // Header and column mappings take their row location from the validated mapping index.
            String index = mappingIndex.validate(diCtx).getIndex();
            picture.setIndex(index);
        }
        pictures.add(picture);
        // For constant mappings getIndex is still null here, so the master index entry has a null
        // index.
        masterIndex.put(picture.getIndex(), picture.getSourceField(), picture.getDataItemName(), null);
        return true;
    }

    private void validate(DataImportMappingsObject mapping) throws NwException {
        DataImportHeaderType headerType = mapping.getHeaderType();
        if (!validHeaderTypes.contains(headerType))
            throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_IMAGE_MAPPING_HEADER,
                    headerType.getValue());

        DataSourceTypes type = diCtx.getDataSourceType();
        // Pictures are only supported when the import's data source type is EXTERNAL.
        if (type != DataSourceTypes.EXTERNAL)
            throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.IMAGE_NOT_SUPPORTED_FOR_DATASOURCE,
                    type.getDisplay());

        if (StringUtils.isEmpty(mapping.getSourceField()))
            throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.IMAGE_MAPPING_MISSING_SOURCE);
    }

    @Override
    public void preSetup(DataImportContext diCtx, MasterMappingIndex masterIndex) {
        this.diCtx = diCtx;
        this.masterIndex = masterIndex;
    }

    /**
     * Nothing needs preparing after all mappings are added.
     */
    @Override
    public void postSetup() {
    }

    @Override
    public void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException {
        for (DataImportPicture picture : pictures) {
            try {
                picture.process(rowIn, rowOut);
            } catch (NwException ex) {
                // With missing files allowed, the cause is wrapped as MISSING_OR_CORRUPT_IMAGE and
                // added as a row error. That picture's field is not added to the row, and the
                // remaining pictures still run.
                if (picture.allowMissing())
                    diCtx.getImportRun().addRowError(new NwSysDataImportsProcessException(ex, true,
                            NwSysDataImportsProcessException.ErrorCode.MISSING_OR_CORRUPT_IMAGE));
                else
                    throw ex;
            }
        }
    }

}
