package net.sysaza.datasource;

import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public interface DataSource extends AutoCloseable {
    DataSourceTypes getType();
    String getRoot();
    void setRoot(String root);
    void addTempFile(NwFile nwFile);
    void open() throws NwException;
    List<NwFile> list() throws NwException;
    List<NwFile> list(boolean folders, Pattern pattern) throws NwException;
    boolean objectExists(String objectName) throws NwException;
    boolean changeFileName(String oldName, String newName) throws NwException;
    boolean move(String name, String oldPath, String newPath) throws NwException;
    File downloadToTemp(NwFile nwFile) throws NwException;
    void downloadToTemp(List<NwFile> nwFiles) throws NwException;
    List<NwFile> getTempFiles();
    void makeDirectory(String dirName) throws NwException;
    void uploadFile(NwFile nwFile, boolean overwrite) throws NwException;
    void deleteFile(NwFile nwFile) throws NwException;
    void close() throws NwException;
}
