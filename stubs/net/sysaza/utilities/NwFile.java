/*
 * Stand-in for the platform's NwFile: a file as the data sources see it. Its name (getParent() is the name without
 * its extension, getExtension() the part after the last dot), the local file to upload, the temp file it was
 * downloaded to, its size, and the folder to put it in.
 */
package net.sysaza.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;

public class NwFile {
    private String name;
    private File file;
    private File tempFile;
    private Integer size;
    private boolean isDoc;
    private String directory;
    private boolean useDirectory;
    private int numLines;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /** The name without its extension. */
    public String getParent() {
        if (name == null) {
            return null;
        }
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The part of the name after the last dot, without the dot ("" when there is none). */
    public String getExtension() {
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The size given when built, else the length of the local file or temp file. */
    public int getSize() {
        if (size != null) {
            return size;
        }
        final File local = file != null ? file : tempFile;
        return local == null ? 0 : (int) local.length();
    }

    public File getFile() {
        return file;
    }

    public void setFile(final File file) {
        this.file = file;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void setTempFile(final File tempFile) {
        this.tempFile = tempFile;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(final String directory) {
        this.directory = directory;
    }

    public void useDirectory(final boolean useDirectory) {
        this.useDirectory = useDirectory;
    }

    /** True when the file goes into its directory rather than into the data source's root. */
    public boolean putInDirectory() {
        return useDirectory && directory != null && !directory.isEmpty();
    }

    public void setNumLines(final int numLines) {
        this.numLines = numLines;
    }

    /** Deletes the local file and the temp file. */
    public void delete() throws NwException {
        try {
            if (file != null) {
                Files.deleteIfExists(file.toPath());
            }
            if (tempFile != null) {
                Files.deleteIfExists(tempFile.toPath());
            }
        } catch (final IOException ex) {
            throw new NwSysDataUtilsException(ex, NwSysDataUtilsException.ErrorCode.FILE_DELETE_FAILED, name);
        }
    }

    @Override
    public String toString() {
        return "NwFile[name=" + name + ", directory=" + (putInDirectory() ? directory : "") + ", size=" + getSize()
                + ", folder=" + isDoc + ", lines=" + numLines + ", file=" + (file != null ? file : tempFile) + "]";
    }

    public static class NwFileBuilder {
        private final NwFile nwFile = new NwFile();

        public NwFileBuilder() {
        }

        public NwFile.NwFileBuilder setName(final String name) {
            nwFile.name = name;
            return this;
        }

        public NwFile.NwFileBuilder setFile(final File file) {
            nwFile.file = file;
            return this;
        }

        public NwFile.NwFileBuilder setSize(final int size) {
            nwFile.size = size;
            return this;
        }

        /** True for a folder of the data source rather than a file. */
        public NwFile.NwFileBuilder setIsDoc(final boolean isDoc) {
            nwFile.isDoc = isDoc;
            return this;
        }

        public NwFile build() {
            return nwFile;
        }
    }
}
