/*
 * Stand-in for the platform's attachment store: a record's attachments are the files of the workspace folder
 * attachments/<owning table>/<owning record nwId or group id>/ (the id may name sub-folders, e.g. "exports/run1/";
 * an empty id is the table's folder itself). Files are written at once, outside the database transaction.
 */
package net.sysaza.dataaccess.attachment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.NwRuntimeException;
import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public class AttachmentService {
    private static final AttachmentService SERVICE = new AttachmentService();

    public static AttachmentService getService() {
        return SERVICE;
    }

    /** The attachments of one record, by name, with their sizes; none when its folder does not exist. */
    public List<AttachmentCrossReference> getDescriptorListing(final NwContext nwCtx, final String owningTable,
            final String owningId) {
        final Path folder = folder(nwCtx, owningTable, owningId);
        final List<AttachmentCrossReference> listing = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return listing;
        }
        try (Stream<Path> files = Files.list(folder)) {
            for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                listing.add(new AttachmentCrossReference(owningTable, owningId, file.getFileName().toString(),
                        (int) Files.size(file)));
            }
        } catch (final IOException ex) {
            throw new NwRuntimeException(ex, false, ErrorCode.ATTACHMENT_IO_ERROR, folder.toString(), ex.getMessage());
        }
        return listing;
    }

    public boolean fileExists(final NwContext nwCtx, final AttachmentCrossReference reference) {
        return Files.isRegularFile(file(nwCtx, reference.getOwningTable(), reference.getOwningId(),
                reference.getAttachmentName()));
    }

    /** Writes the content as the record's attachment, replacing one of the same name. */
    public void uploadAttachment(final NwContext nwCtx, final AttachmentCrossReference reference,
            final InputStream content) throws NwException {
        final Path file = file(nwCtx, reference.getOwningTable(), reference.getOwningId(),
                reference.getAttachmentName());
        try {
            Files.createDirectories(file.getParent());
            Files.copy(content, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException ex) {
            throw new NwSysException(ex, ErrorCode.ATTACHMENT_IO_ERROR, file.toString(), ex.getMessage());
        }
    }

    /** Deletes the record's attachment of that name (with its cross reference: the flag changes nothing here). */
    public void deleteAttachment(final NwContext nwCtx, final String owningTable, final String owningId,
            final String attachmentName, final boolean flag) throws NwException {
        final Path file = file(nwCtx, owningTable, owningId, attachmentName);
        try {
            if (!Files.deleteIfExists(file)) {
                throw new NwSysException(ErrorCode.ATTACHMENT_NOT_FOUND, file.toString());
            }
        } catch (final IOException ex) {
            throw new NwSysException(ex, ErrorCode.ATTACHMENT_IO_ERROR, file.toString(), ex.getMessage());
        }
    }

    /** The content of the record's attachment of that name; the caller closes it. */
    public InputStream downloadAttachment(final NwContext nwCtx, final String owningTable, final String owningId,
            final String attachmentName) {
        final Path file = file(nwCtx, owningTable, owningId, attachmentName);
        try {
            return Files.newInputStream(file);
        } catch (final IOException ex) {
            throw new NwRuntimeException(ex, false, ErrorCode.ATTACHMENT_NOT_FOUND, file.toString());
        }
    }

    private static Path folder(final NwContext nwCtx, final String owningTable, final String owningId) {
        final Path root = nwCtx.getWorkspace().folder().resolve("attachments").normalize();
        final Path folder = root.resolve(owningTable == null ? "" : owningTable)
                .resolve(owningId == null ? "" : owningId).normalize();
        if (!folder.startsWith(root) || folder.equals(root)) {
            throw new NwRuntimeException(ErrorCode.ATTACHMENT_INVALID_PATH, owningTable + "/" + owningId);
        }
        return folder;
    }

    private static Path file(final NwContext nwCtx, final String owningTable, final String owningId,
            final String attachmentName) {
        final Path folder = folder(nwCtx, owningTable, owningId);
        final Path file = folder.resolve(attachmentName == null ? "" : attachmentName).normalize();
        if (!folder.equals(file.getParent())) {
            throw new NwRuntimeException(ErrorCode.ATTACHMENT_INVALID_PATH, String.valueOf(attachmentName));
        }
        return file;
    }

    enum ErrorCode implements StandInErrorCode {
        ATTACHMENT_IO_ERROR, ATTACHMENT_NOT_FOUND, ATTACHMENT_INVALID_PATH;
    }
}
