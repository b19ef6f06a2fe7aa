package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class BatchJobContext {
    public void setStatus(BatchJobStatus status) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setProgress(String progress) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getProgress() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setJobResults(BatchJobResults results) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BatchJobResults getJobResults() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public BatchJobParameters getParameters() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public boolean isDebugLogicBlocks() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getNwId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class Builder {
        public Builder(NwContext nwCtx, BatchJobType type, BatchJobParameters parameters) {
        }
        public BatchJobContext build() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
