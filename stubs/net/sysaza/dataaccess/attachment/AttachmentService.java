package net.sysaza.dataaccess.attachment;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class AttachmentService {
    public static AttachmentService getService() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<AttachmentCrossReference> getDescriptorListing(NwContext nwCtx, String owningTable, String owningId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean fileExists(NwContext nwCtx, AttachmentCrossReference reference) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void uploadAttachment(NwContext nwCtx, AttachmentCrossReference reference, InputStream content) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void deleteAttachment(NwContext nwCtx, String owningTable, String owningId, String attachmentName, boolean flag) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public InputStream downloadAttachment(NwContext nwCtx, String owningTable, String owningId, String attachmentName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
