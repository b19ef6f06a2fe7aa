package net.sysaza.quickimport.streamers;

import java.io.File;
import java.util.function.BiConsumer;

/**
 * Streams file sections one by one.
 */
public interface FileStreamer<T> extends AutoCloseable {
    /**
     * The handler gets a zero-based section number with each section, in file order.
     */
    void stream(File file, BiConsumer<Integer, T> handler);
}
