// Stand-in for the Cronet engine implementation (no registry serves one next to cronet-api 113):
// cronet-api's CronetProvider.getAllProviders loads this class by name, and CronetEngine.Builder
// then builds an engine that performs the requests with OkHttp. Only what the app calls works.
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ICronetEngineBuilder;

import java.util.Date;
import java.util.Set;

public class JavaCronetProvider extends CronetProvider {
    static final String VERSION = "113.5672.61";

    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new OkHttpEngineBuilder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** Keeps the settings OkHttp can honour; QUIC, SDCH and key pins have no OkHttp counterpart. */
    static class OkHttpEngineBuilder extends ICronetEngineBuilder {
        private String userAgent = "Cronet/" + VERSION + " (OkHttp)";
        private boolean http2 = true;

        @Override
        public ICronetEngineBuilder addPublicKeyPins(String hostName, Set<byte[]> pinsSha256, boolean includeSubdomains, Date expirationDate) {
            return this;
        }

        @Override
        public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableHttp2(boolean value) {
            http2 = value;
            return this;
        }

        @Override
        public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableQuic(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableSdch(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setExperimentalOptions(String options) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setStoragePath(String value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public String getDefaultUserAgent() {
            return userAgent;
        }

        @Override
        public ExperimentalCronetEngine build() {
            return new OkHttpCronetEngine(userAgent, http2);
        }
    }
}
