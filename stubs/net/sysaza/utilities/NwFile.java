package net.sysaza.utilities;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwFile {
    public String getName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setName(String name) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getParent() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getExtension() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public int getSize() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public File getFile() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setFile(File file) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public File getTempFile() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setTempFile(File tempFile) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getDirectory() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setDirectory(String directory) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void useDirectory(boolean useDirectory) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean putInDirectory() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setNumLines(int numLines) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void delete() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class NwFileBuilder {
        public NwFileBuilder() {
        }
        public NwFile.NwFileBuilder setName(String name) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NwFile.NwFileBuilder setFile(File file) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NwFile.NwFileBuilder setSize(int size) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NwFile.NwFileBuilder setIsDoc(boolean isDoc) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public NwFile build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
