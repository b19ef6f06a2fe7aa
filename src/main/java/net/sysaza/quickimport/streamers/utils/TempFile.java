/*
 * Holds a file on disk and deletes it when closed, so it fits try-with-resources. One constructor
 * copies a stream into a new randomly named temp file. The other wraps an existing file, which
 * close then deletes too.
 */
package net.sysaza.quickimport.streamers.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;

public class TempFile implements AutoCloseable {
    private final File file;

    public TempFile(@NonNull InputStream streamIn) {
        // The input stream is closed here whether or not the copy succeeds. Any I/O failure,
        // including creating the file, surfaces as an AssertionError.
        try (InputStream stream = streamIn) {
            this.file = File.createTempFile(RandomStringUtils.randomAlphabetic(8), null);
            try {
                Files.copy(stream, this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException io) {
                // A partly written file is removed before rethrowing, so the failed copy leaves
                // nothing behind.
                FileUtils.deleteQuietly(this.file);
                throw io;
            }
        } catch (IOException io) {
            throw new AssertionError(io);
        }
    }

    public TempFile(@NonNull File file) {
        this.file = file;
    }

    public @NonNull File getFile() {
        return this.file;
    }

    @Override
    public void close() {
        if (this.file != null) {
            FileUtils.deleteQuietly(this.file);
        }
    }
}
