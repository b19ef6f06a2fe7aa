/*
 * Stand-in for the platform's NwUserContextBuilder: builds a context for the same user on the same workspace,
 * with another tenant, zone, lifecycle, language or application. A context for no zone is refused.
 */
package net.sysaza.nwcontext;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;

public class NwUserContextBuilder {
    private final Workspace workspace;
    private String name;
    private String tenant;
    private String baseTenant;
    private String zone;
    private String lifecycle;
    private String application;
    private String language;

    public NwUserContextBuilder(final NwContext.NwUser user) {
        this.workspace = user.workspace;
        this.name = user.name;
        this.tenant = user.tenant;
        this.baseTenant = user.baseTenant;
        this.zone = user.zone;
        this.lifecycle = user.lifecycle;
        this.application = user.application;
        this.language = user.language;
    }

    /** A signed-in user: the stand-in's token names no one, so the workspace's own user is taken. */
    public NwUserContextBuilder(final JwtTokenHandler token) {
        this(NwContext.open(Workspace.current()).getUser());
    }

    public NwUserContextBuilder setTenant(final String tenant) {
        this.tenant = tenant;
        return this;
    }

    public NwUserContextBuilder setZone(final String zone) {
        this.zone = zone;
        return this;
    }

    public NwUserContextBuilder setLifecycle(final String lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    /** A null or blank language keeps the user's, as on the platform. */
    public NwUserContextBuilder setLanguage(final String language) {
        this.language = language == null || language.isBlank() ? this.language : language;
        return this;
    }

    public NwUserContextBuilder setApplication(final String application) {
        this.application = application;
        return this;
    }

    /** Caching of metadata: the stand-in has no cache. */
    public NwUserContextBuilder setCacheMode(final boolean cacheMode) {
        return this;
    }

    /** A context needs a zone: building one for no zone fails, as on the platform. */
    public NwContext build() throws NwException {
        if (zone == null || zone.isBlank()) {
            throw new NwException(ErrorCode.NO_ZONE, name, tenant);
        }
        return new NwContext(workspace,
                new NwContext.NwUser(workspace, name, tenant, baseTenant, zone, lifecycle, application, language));
    }

    /** The errors of building a context. */
    public enum ErrorCode implements StandInErrorCode {
        NO_ZONE("No zone was given for a context of user {0} in tenant {1}.");

        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        @Override
        public String message() {
            return message;
        }
    }
}
