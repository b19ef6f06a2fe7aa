package net.sysaza.nwcontext;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class NwUserContextBuilder {
    public NwUserContextBuilder(NwContext.NwUser user) {
    }
    public NwUserContextBuilder(JwtTokenHandler token) {
    }
    public NwUserContextBuilder setTenant(String tenant) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwUserContextBuilder setZone(String zone) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwUserContextBuilder setLifecycle(String lifecycle) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwUserContextBuilder setLanguage(String language) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwUserContextBuilder setApplication(String application) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwUserContextBuilder setCacheMode(boolean cacheMode) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
    public NwContext build() throws NwException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
