/*
 * Converts a CSV file into MappedOutput rows for the table described by TableInfo. map first
 * registers one mapping per table field and then streams the file. Row 0 fills the index-to-name
 * bridges from the header, and every later row is translated through a bridge and a mapping into
 * parent and sub keys. The CSVMapping is kept across calls, so bridges and mappings from an
 * earlier file stay until the same index or name overwrites them.
 */
package net.sysaza.quickimport.mappers.csv;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.Mapper;
import net.sysaza.quickimport.streamers.csv.CSVFileSection;
import net.sysaza.quickimport.streamers.csv.CSVFileStreamer;
import net.sysaza.quickimport.streamers.csv.CSVFileStreamerConfig;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * In following steps, all data from CSV file will be converted
 * to a format readable by QuickImport driver (which is {@link MappedOutput}).
 *
 * 1. First, information coming from {@link TableInfo} is put inside
 * {@link CSVMapping#mappings}.
 *
 * 2. Next, the header information is read and saved as {@link CSVMapping#bridges}.
 * Here a bridge is nothing but an association between a column index and its name as
 * in the header row.
 */
public class CSVMapper implements Mapper {

    private final CSVMapping mapping;

    public CSVMapper() {
        this(new CSVMapping());
    }

    public CSVMapper(CSVMapping mapping) {
        this.mapping = mapping;
    }

    @Override
    public void map(
            @NonNull File file, @NonNull TableInfo tableInfo,
            @NonNull Consumer<MappedOutput> rowConsumer
    ) {
        // Mappings must exist before streaming starts, because mapEntity looks up each header name
        // in them.
        buildMapping(tableInfo);

        // The streamer is closed both when streaming ends and when an exception escapes the
        // handler, which stops the parser.
        try (
                CSVFileStreamer streamer = new CSVFileStreamer(
                        new CSVFileStreamerConfig.Default()
                )
        ) {
            streamer.stream(file, (row, entity) -> {
                // This relies on the streamer numbering rows from 0, so the first line of the file
                // must be the header.
                if (row == 0) {
                    bridgeHeader(entity);
                } else {
                    MappedOutput output = mapEntity(entity);
                    if (output.isEmpty()) {
                        // rejected
                        return;
                    }
                    rowConsumer.accept(output);
                }
            });
        }
    }

    void buildMapping(TableInfo tableInfo) {
        // Source and target are both the table field name, so a header column matches only when
        // its text equals a field name exactly.
        tableInfo.forEach(field -> {
            CSVMappingInfo info = new CSVMappingInfo(
                    field.getFieldName(),
                    field.getFieldName()
            );

            info.setParentSubFields(field.getParentField(), field.getSubField());

            this.mapping.addMapping(info);
        });
    }

    MappedOutput mapEntity(@NonNull CSVFileSection entity) {
        MappedOutput map = new MappedOutput();

        // skipping if row is empty
        if (entity.isEmptyRow()) {
            return map;
        }

        // For the header "name,city" and the row "Ann,Rome", index 0 bridges to name, and with no
        // parent or sub field set, Ann lands under name/name.
        entity.forEachPart((index, value) -> {
            String bridge = this.mapping.getBridge(index);

            if (bridge == null) {
                throw new QuickImportException(
                        QuickImportException.ErrorCode.MISSING_MAPPING_FOR_INDEX,
                        index
                );
            }

            CSVMappingInfo columnInfo = this.mapping.getMapping(bridge);

            if (columnInfo == null) {
                throw new QuickImportException(
                        QuickImportException.ErrorCode.MISSING_MAPPING_FOR_FIELD,
                        bridge
                );
            }

            String fieldName = columnInfo.getTargetField();
            // A null parent or sub field falls back to the field name, so plain fields are keyed
            // as field/field, while grouped fields share one parent key.
            String parentField =
                    columnInfo.getParentField() == null ? fieldName : columnInfo.getParentField();
            String subField =
                    columnInfo.getSubField() == null ? fieldName : columnInfo.getSubField();

            map.put(parentField, subField, value);
        });

        return map;
    }

    void bridgeHeader(CSVFileSection section) {
        Set<String> fields = new HashSet<>();

        // Throws on the first repeated header text and reports the field and its index, by which
        // point the columns before it are already bridged.
        section.forEachPart((index, field) -> {
            if (fields.contains(field)) {
                throw new QuickImportException(QuickImportException.ErrorCode.DUPLICATE_HEADER_FIELD, field, index);
            }

            fields.add(field);

            this.mapping.addBridge(
                    index,
                    field
            );
        });
    }
}
