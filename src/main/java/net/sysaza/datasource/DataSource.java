package net.sysaza.datasource;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A place where import and export files live: the attachments of a record ({@link S3DataSource}) or a folder on an
 * SFTP server ({@link SFTPDataSource}). Names are relative to the root. Opened lazily; {@link #close()} deletes the
 * registered temp files and releases the connection.
 */
public interface DataSource extends AutoCloseable {

   DataSourceTypes getType();

   /**
    * Names passed to the other methods are taken relative to this root.
    */
   String getRoot();

   void setRoot(String root);

   /** Registers a downloaded file so that {@link #close()} deletes its temp file. */
   void addTempFile(NwFile nwFile);

   List<NwFile> getTempFiles();

   /**
    * Must succeed before the listing and transfer methods are used.
    */
   void open() throws NwException;

   /** Lists files and folders of the root. */
   List<NwFile> list() throws NwException;

   /** Lists the root; folders only when asked, names fully matching the pattern are left out. */
   List<NwFile> list(boolean folders, @Nullable Pattern pattern) throws NwException;

   boolean objectExists(String objectName) throws NwException;

   boolean changeFileName(String oldName, String newName) throws NwException;

   boolean move(String name, String oldPath, String newPath) throws NwException;

   /** Copies one file to a new temp file, sets it on the file and returns it; the caller registers it. */
   File downloadToTemp(NwFile nwFile) throws NwException;

   /** Copies each file to a temp file, sets it on the file and registers it. */
   void downloadToTemp(List<NwFile> nwFiles) throws NwException;

   void makeDirectory(String dirName) throws NwException;

   void uploadFile(NwFile nwFile, boolean overwrite) throws NwException;

   void deleteFile(NwFile nwFile) throws NwException;

   /**
    * Narrows AutoCloseable's Exception to NwException, so try-with-resources only has to handle
    * NwException.
    */
   @Override
   void close() throws NwException;
}
