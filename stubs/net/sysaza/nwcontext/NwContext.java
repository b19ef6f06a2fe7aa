package net.sysaza.nwcontext;

import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwContext implements AutoCloseable {
    public NwContext.NwUser getUser() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwContext.TenantData getTenantData() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwContext.ZoneData getZoneData() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getTenant() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getBaseTenant() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getZone() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getLifecycle() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setLifecycle(String lifecycle) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getApplication() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setApplication(String application) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getNateId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setNateId(String nateId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Locale getLocale() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public String getTransactionId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public Document getErrorDoc() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public List<Document> getUiHintsDoc() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public <T> T getProperty(Class<T> clazz, String key, T defaultValue) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setProperty(String key, Object value) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void setSavePoint(String savePointName) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void rollback(String message) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void commit() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void commit(boolean draftMode) throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public void close() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public static class NwUser {
    }
    public static class TenantData {
        public List<String> getSupportedLanguageTags() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
    public static class ZoneData {
        public String getBaseLife() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public String getClientURL() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
        public Document getDbDetls() {
            throw new UnsupportedOperationException("stand-in: not yet");
        }
    }
}
