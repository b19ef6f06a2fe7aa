package net.sysaza.dataaccess.attachment;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class AttachmentCrossReference {
    public AttachmentCrossReference(String owningTable, String owningId, String attachmentName) {
    }
    public String getAttachmentName() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public int getFileSize() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder() {
        }
        public AttachmentCrossReference.Builder setAttachmentName(String attachmentName) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public AttachmentCrossReference.Builder setOwningTable(String owningTable) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public AttachmentCrossReference.Builder setOwningId(String owningId) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public AttachmentCrossReference.Builder setFileSize(int fileSize) {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public AttachmentCrossReference build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
