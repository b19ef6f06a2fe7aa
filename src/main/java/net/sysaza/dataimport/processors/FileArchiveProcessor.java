package net.sysaza.dataimport.processors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.models.DataImportFileArchivingObject;
import net.sysaza.dataimport.run.DataImportFile;
import net.sysaza.datasource.DataSource;
import net.sysaza.utilities.DataUtils;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Handles moving and renaming a file to be archived in or near the archive directory.
 * Rules are given to indicate the file name and directory for files of different status.
 */
public class FileArchiveProcessor {

    /**
     * Rules to process files by
     * <p>Maps each file status to the rules the file should be archived with</p>
     */
    private EnumMap<DataImportJobStatus, DataImportFileArchivingObject> rules = new EnumMap<>(DataImportJobStatus.class);
    /**
     * Catch all rule for statuses not addressed in {@link #rules}
     */
    private DataImportFileArchivingObject defaultArchivingRule = new DataImportFileArchivingObject();
    /**
     * Time import started
     */
    private Date importStartTime = new Date();

    public FileArchiveProcessor() {
    }

    /**
     * The default rule is used for any status that has no rule of its own.
     */
    public FileArchiveProcessor(List<DataImportFileArchivingObject> rules) throws NwException {
        addRules(rules);
    }

    /**
     * Bulk add archive rules
     *
     * @param rules rules to add
     * @return this
     */
    public FileArchiveProcessor addRules(Iterable<DataImportFileArchivingObject> rules) {
        for (DataImportFileArchivingObject rule : rules) {
            // A later rule for the same status replaces an earlier one.
            addRule(rule.getStatus(), rule);
        }
        return this;
    }

    /**
     * Add an archive rule for a status
     *
     * @param status status the rule applied to
     * @param rule   rule that determins how to name the file
     * @return this
     */
    public FileArchiveProcessor addRule(DataImportJobStatus status, DataImportFileArchivingObject rule) {
        rules.put(status, rule);
        return this;
    }

    /**
     * Update file according to archive rules and move to archive if defined
     *
     * @param dataSource location of file
     * @param file       file to update
     * @param archive    whether to move the file to the rule's folder
     * @throws NwException if error occurs while processing file
     */
    public void update(DataSource dataSource, DataImportFile file, boolean archive) throws NwException {
        // find rule for status
        DataImportFileArchivingObject rule = rules.getOrDefault(file.getFileStatus(), defaultArchivingRule);

        // add naming details into file name
        String newFileName = buildName(file, rule);
        // if name is different from old name update name
        if (!StringUtils.equals(newFileName, file.getCurrentName())) {
            // The data source is only asked to rename when the name actually changes.
            dataSource.changeFileName(file.getCurrentName(), newFileName);
        }
        // The current name is set even when unchanged, so later steps use the name produced by the
        // rule.
        file.setCurrentName(newFileName);

        // if archive is true and folder is set, move file to specified folder
        if (archive && StringUtils.isNotEmpty(rule.getFolder())) {
            String folder = rule.getFolder();
            // The target is the root and the folder joined exactly as given, with no separator
            // added here.
            dataSource.move(newFileName, dataSource.getRoot(), dataSource.getRoot() + folder);
        }
    }

    /**
     * Add details to file name
     *
     * @param file file to update
     * @param rule rule to apply to update
     * @return updated file name
     * @throws NwException if {@code timestamp} format is invalid or the name contains a path separator
     */
    public String buildName(DataImportFile file, DataImportFileArchivingObject rule) throws NwException {
        StringBuilder newName = new StringBuilder();

        // The literal rule name "default" uses the file's status value, in lower case, as the
        // prefix.
        if (StringUtils.equals("default", rule.getName())) { // default name
            newName.append(StringUtils.lowerCase(file.getFileStatus().getValue())).append("_");
        } else if (StringUtils.isNotEmpty(rule.getName())) { // add rule name if not empty
            newName.append(rule.getName()).append("_");
        }

        // old file name
        newName.append(file.getNwFile().getParent());

        // process and add timestamp if not empty
        String timeStampFormat = rule.getTimeStamp();
        // Example: rule name "done" and format "HHmm" at 15:30 give
        // "done_<parent>_1530.<extension>".
        if (StringUtils.isNotEmpty(timeStampFormat)) {
            try {
                newName.append("_").append(getTimeStamp(timeStampFormat));
            } catch (IllegalArgumentException ex) {
                // An invalid pattern from SimpleDateFormat is reported as a config error on the
                // archive time format.
                throw new NwSysDataImportsConfigException(ex, true, NwSysDataImportsConfigException.ErrorCode.INVALID_ARCHIVE_TIME_FORMAT, timeStampFormat);
            }
        }

        newName.append(".").append(file.getNwFile().getExtension());

        String finalName = newName.toString();
        // The name must be a single path segment. A separator from the rule name, the parent, or
        // the timestamp output (for example the pattern "HH/mm") is rejected.
        if (finalName.contains("/") || finalName.contains("\\")) {
            throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.INVALID_ARCHIVE_NAME_FORMAT, finalName);
        }
        return finalName;
    }

    /**
     * Given the file archiving rules in the template gives a name preview for each rule
     *
     * @param templateDoc template representation
     * @return template with file archive name preview added to each archiving rule
     * @throws NwException if time format given in config is invalid
     */
    public static Document previewName(Document templateDoc) throws NwException {
        // A template with no archiving rules is returned unchanged.
        List<Document> archiveRules = DataUtils.getDocList(templateDoc, "DataImportsFileArchiving", new ArrayList<>());
        if (archiveRules.isEmpty()) {
            return templateDoc;
        }

        FileArchiveProcessor archiveProcessor = new FileArchiveProcessor(new ArrayList<>());
        for (Document archiveRule : archiveRules) {
            DataImportFileArchivingObject rule = NwDataUtils.documentToObject(DataImportFileArchivingObject.class, archiveRule);
            // A sample file named "name.txt" is used, so the preview shows the pattern rather than
            // a real file name.
            DataImportFile importFile = new DataImportFile(new NwFile.NwFileBuilder().setName("name.txt").build());
            importFile.setFileStatus(rule.getStatus());
            // buildName can throw, so one invalid rule fails the whole preview.
            String preview = archiveProcessor.buildName(importFile, rule);
            if (StringUtils.isNotEmpty(rule.getFolder())) {
                String folder = rule.getFolder();
                // The trailing slash is added only for the preview text.
                if (!folder.endsWith("/")) {
                    folder += "/";
                }
                preview = folder + preview;
            }
            // The preview is written into the template's own rule documents.
            archiveRule.put("DataImportFileArchiveNamePreview", preview);
        }

        return templateDoc;
    }

    /**
     * Get import start time as time stamp string given a format
     *
     * @param format format to convert date to
     * @return formatted date
     */
    public String getTimeStamp(String format) {
        // This uses the time the processor was created, so every file named by one instance gets
        // the same stamp. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format).format(importStartTime);
    }
}
