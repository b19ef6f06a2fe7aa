/* Stand-in for the platform's AttachmentCrossReference: one attachment (owning table, owning id, name, size). */
package net.sysaza.dataaccess.attachment;

public class AttachmentCrossReference {
    private final String owningTable;
    private final String owningId;
    private final String attachmentName;
    private final int fileSize;

    public AttachmentCrossReference(final String owningTable, final String owningId, final String attachmentName) {
        this(owningTable, owningId, attachmentName, 0);
    }

    AttachmentCrossReference(final String owningTable, final String owningId, final String attachmentName,
            final int fileSize) {
        this.owningTable = owningTable;
        this.owningId = owningId;
        this.attachmentName = attachmentName;
        this.fileSize = fileSize;
    }

    String getOwningTable() {
        return owningTable;
    }

    String getOwningId() {
        return owningId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public static class Builder {
        private String owningTable;
        private String owningId;
        private String attachmentName;
        private int fileSize;

        public Builder() {
        }

        public AttachmentCrossReference.Builder setAttachmentName(final String attachmentName) {
            this.attachmentName = attachmentName;
            return this;
        }

        public AttachmentCrossReference.Builder setOwningTable(final String owningTable) {
            this.owningTable = owningTable;
            return this;
        }

        public AttachmentCrossReference.Builder setOwningId(final String owningId) {
            this.owningId = owningId;
            return this;
        }

        public AttachmentCrossReference.Builder setFileSize(final int fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public AttachmentCrossReference build() {
            return new AttachmentCrossReference(owningTable, owningId, attachmentName, fileSize);
        }
    }
}
