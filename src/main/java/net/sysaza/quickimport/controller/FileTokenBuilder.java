package net.sysaza.quickimport.controller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.streamers.utils.TempFile;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;

public final class FileTokenBuilder{

    /**
     * This is a static utility, and the constructor throws so that even reflective instantiation
     * fails.
     */
    private FileTokenBuilder(){
        throw new AssertionError("Cannot be instantiated");
    }

    public static List<FileToken> buildFromMultiPart(final @NonNull List<String> fileTokens, final @NonNull MultiPart parts){
        Objects.requireNonNull(fileTokens, () -> "File Tokens cannot be null.");
        Objects.requireNonNull(parts, () -> "MultiPart cannot be null.");
        final List<FileToken> files = new ArrayList<>();

        for(final String token : fileTokens){
            final FileToken fileToken = validateFileToken(token);
            final BodyPart bodyPart = validateBodyPart(parts, fileToken.getFileName());
            final InputStream input = extractInputStream(bodyPart);
            fileToken.setTempFile(new TempFile(input));
            files.add(fileToken);
        }

        return files;
    }

    private static @NonNull FileToken validateFileToken(final @NonNull String token){
        // Empty tokens between delimiters are skipped. So "a::b" gives file "a" and table "b",
        // while "::x" gives only "x" and is rejected. Anything after the second token, as in
        // "a:b:c", is ignored.
        final StringTokenizer tokenizer = new StringTokenizer(token, ":", false);

        if(tokenizer.hasMoreElements()){
            final String fileName = tokenizer.nextToken();
            if(tokenizer.hasMoreElements()){
                final String tableName = tokenizer.nextToken();
                return new FileToken(fileName, tableName);
            }
        }

        throw new QuickImportException(QuickImportException.ErrorCode.INVALID_FILE_TOKEN, token, "< file>:<table>");
    }

    private static @NonNull BodyPart validateBodyPart(final @NonNull MultiPart parts, final @NonNull String fileName){
        // Matching is exact and case-sensitive. When several parts carry the same file name, the
        // first one in the request is used.
        return parts.getBodyParts().stream()
                .filter(bp -> StringUtils.equals(fileName, bp.getContentDisposition().getFileName()))
                .findFirst()
                .orElseThrow(() -> {
                    throw new QuickImportException(QuickImportException.ErrorCode.NO_MATCHING_BODY_PART, fileName);
                });
    }

    private static @NonNull InputStream extractInputStream(final @NonNull BodyPart part){
        return part.getEntityAs(InputStream.class);
    }

}
