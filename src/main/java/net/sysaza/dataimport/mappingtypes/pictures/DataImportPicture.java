/*
 * Resolves one picture mapping per row. The row value, or the mapping's source field when it is a
 * constant, is matched against files in the attachment data source. The matched file is downloaded
 * to a temp file and embedded as a base64 data URI in a Document. The constructor reads the folder
 * and data item name from the mapping. The owner then calls setIndex or setConstant, so that
 * process knows where the lookup value comes from, and castPicture does the listing, matching and
 * encoding.
 */
package net.sysaza.dataimport.mappingtypes.pictures;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.dataimport.mappingtypes.simpletypes.DataImportConstant;
import net.sysaza.dataimport.models.DataImportMappingsObject;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRow;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataImportPicture {

    private DataImportContext diCtx;
    private DataImportConstant constant;
    private DataImportMappingsObject mapping;
    private String dataItemName;
    private String folder;
    private String index;

    public DataImportPicture(DataImportContext diCtx, DataImportMappingsObject mapping) {
        super();
        this.diCtx = diCtx;
        this.mapping = mapping;
        configure();
    }

    private void configure() {
        folder = mapping.getMappingFolder();
        // An empty folder leaves the data source root unchanged. Otherwise a separator is appended
        // so the concatenation in castPicture yields a path, e.g. folder "photos" becomes
        // "photos/" on Unix.
        if (StringUtils.isEmpty(folder))
            folder = "";
        else
            folder = folder + File.separatorChar;
        dataItemName = mapping.getDataItemName();
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * The constant holds the raw source field text, not a cast value.
     */
    public void setConstant() {
        constant = new DataImportConstant(dataItemName, mapping.getSourceField());
    }

    public String getIndex() {
        return index;
    }

    public String getDataItemName() {
        return mapping.getDataItemName();
    }

    public String getSourceField() {
        return mapping.getSourceField();
    }

    public boolean allowMissing() {
        return mapping.allowMissingFiles();
    }
  
    public void process(DataImportParsedRow rowIn, DataImportRow rowOut) throws NwException {
        String value;
        if (constant != null) {
            // The constant was built from the String source field, so this cast holds.
            value = (String)constant.getConstant();
        } else {
            value = rowIn.get(index);
        }
        rowOut.addField(dataItemName, castPicture(value));
    }

    private Document castPicture(String value) throws NwException {
        Document image = new Document();

        // try-with-resources closes the data source once matching ends; the temp files are
        // registered with it through addTempFile.
        try (DataSource iDataSource = DataSourceFactory.getDataSource(diCtx.getNwCtx(), diCtx.getTemplateAttachmentConfig())) {

            iDataSource.setRoot(iDataSource.getRoot() + folder);
            List<NwFile> images = iDataSource.list();

            // An empty folder fails the lookup before any matching is tried.
            if (images.isEmpty()) {
                throw new NwSysDataImportsProcessException(NwSysDataImportsProcessException.ErrorCode.IMAGE_FOLDER_IS_EMPTY, folder);
            }

            for (NwFile nwFile : images) {
                // A file matches when either its parent folder or its own name equals the value.
                // The loop does not stop at the first match, so with several matches each is
                // downloaded and the last one's keys overwrite the earlier ones.
                if (nwFile.getParent().equals(value) || nwFile.getName().equals(value)) {
                    nwFile.setDirectory(folder);
                    File file = iDataSource.downloadToTemp(nwFile);
                    nwFile.setTempFile(file);
                    iDataSource.addTempFile(nwFile);
                    // The extension becomes the MIME subtype, e.g. "png" gives
                    // "data:image/png;base64,".
                    String prefix = "data:image/" + nwFile.getExtension() + ";base64,";
                    image.put("PictureImageName", nwFile.getName());
                    try {
                        Base64.Encoder encoder = Base64.getEncoder();
                        byte[] data = FileUtils.readFileToByteArray(file);
                        image.put("PictureLarge", prefix + new String(encoder.encode(data)));
                    } catch (IOException ex) {
                        throw new NwSysDataImportsProcessException(ex, true,
                                NwSysDataImportsProcessException.ErrorCode.FAILED_TO_READ_IMAGE, nwFile.getName());
                    }
                }
            }

        }

        // No match leaves the Document empty, reported with the value and the folder.
        if (image.isEmpty())
            throw new NwSysDataImportsProcessException(NwSysDataImportsProcessException.ErrorCode.IMAGE_NOT_FOUND, value, folder);

        return image;
    }

}
