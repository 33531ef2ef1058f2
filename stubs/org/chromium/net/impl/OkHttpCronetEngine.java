// Stand-in for the Cronet engine implementation: a CronetEngine whose URL requests run on OkHttp
// (see JavaCronetProvider). Only URL requests are supported.
package org.chromium.net.impl;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

class OkHttpCronetEngine extends ExperimentalCronetEngine {
    final OkHttpClient client;
    final String userAgent;
    /** Body reads block, so they run here and never on the caller's executor. */
    final ExecutorService ioExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cronet-okhttp-io");
        thread.setDaemon(true);
        return thread;
    });

    OkHttpCronetEngine(String userAgent, boolean http2) {
        this.userAgent = userAgent;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                // Cronet hands each redirect to the callback, which decides to follow it.
                .followRedirects(false)
                .followSslRedirects(false);
        if (!http2) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        client = builder.build();
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new RequestBuilder(url, callback, executor);
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("Bidirectional streams are not supported by the OkHttp stand-in");
    }

    @Override
    public String getVersionString() {
        return "Cronet/" + JavaCronetProvider.VERSION + "@okhttp";
    }

    @Override
    public void shutdown() {
        ioExecutor.shutdown();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }

    @Override
    public void startNetLogToFile(String fileName, boolean logAll) {
    }

    @Override
    public void stopNetLog() {
    }

    @Override
    public byte[] getGlobalMetricsDeltas() {
        return new byte[0];
    }

    @Override
    public URLConnection openConnection(URL url) throws java.io.IOException {
        return url.openConnection();
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        return protocol -> null;
    }

    private class RequestBuilder extends ExperimentalUrlRequest.Builder {
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private String method = "GET";
        private final List<String[]> headers = new ArrayList<>();
        private boolean cacheDisabled;

        RequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            if (url == null || callback == null || executor == null) {
                throw new NullPointerException("URL, callback and executor are required");
            }
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public ExperimentalUrlRequest.Builder setHttpMethod(String method) {
            this.method = method;
            return this;
        }

        @Override
        public ExperimentalUrlRequest.Builder addHeader(String header, String value) {
            headers.add(new String[]{header, value});
            return this;
        }

        @Override
        public ExperimentalUrlRequest.Builder disableCache() {
            cacheDisabled = true;
            return this;
        }

        @Override
        public ExperimentalUrlRequest.Builder setPriority(int priority) {
            return this;
        }

        @Override
        public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider uploadDataProvider, Executor executor) {
            throw new UnsupportedOperationException("Uploads are not supported by the OkHttp stand-in");
        }

        @Override
        public ExperimentalUrlRequest.Builder allowDirectExecutor() {
            return this;
        }

        @Override
        public ExperimentalUrlRequest build() {
            return new OkHttpUrlRequest(OkHttpCronetEngine.this, url, method, headers, cacheDisabled, callback, executor);
        }
    }
}
