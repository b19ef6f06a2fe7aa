/*
 * Contract for turning a file into rows, where each mapped row of the file is handed to
 * rowConsumer.
 */
package net.sysaza.quickimport.mappers;

import java.io.File;
import java.util.function.Consumer;

import net.sysaza.quickimport.core.TableInfo;

import org.checkerframework.checker.nullness.qual.NonNull;

public interface Mapper {
    void map(@NonNull File file, @NonNull TableInfo tableInfo, @NonNull Consumer<MappedOutput> rowConsumer);
}
