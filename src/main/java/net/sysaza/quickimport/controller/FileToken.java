/*
 * Pairs an uploaded file name with the table it targets. Both are fixed at construction. The
 * temporary file holding the upload's content is attached later and stays null until then.
 */
package net.sysaza.quickimport.controller;

import net.sysaza.quickimport.streamers.utils.TempFile;

public final class FileToken{
    private final String fileName;
    private final String table;
    private TempFile tempFile;

    FileToken(final String file, final String table){
        this.fileName = file;
        this.table = table;
    }

     String getFileName(){
        return fileName;
    }

    String getTable(){
        return table;
    }

    public FileToken setTempFile(final TempFile tempFile){
        this.tempFile = tempFile;
        return this;
    }

    public TempFile getTempFile(){
        return tempFile;
    }

}
