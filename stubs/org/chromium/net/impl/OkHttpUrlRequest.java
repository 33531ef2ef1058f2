// Stand-in for the Cronet engine implementation: a Cronet UrlRequest carried out by OkHttp. The
// callback is driven the way Cronet drives it: onRedirectReceived (followRedirect goes on),
// onResponseStarted, then one onReadCompleted per read() until the body ends in onSucceeded;
// errors end in onFailed, cancel() in onCanceled. Every callback runs on the caller's executor.
package org.chromium.net.impl;

import org.chromium.net.CallbackException;
import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.NetworkException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

class OkHttpUrlRequest extends ExperimentalUrlRequest {
    private final OkHttpCronetEngine engine;
    private final String method;
    private final List<String[]> headers;
    private final boolean cacheDisabled;
    private final UrlRequest.Callback callback;
    private final Executor executor;
    private final List<String> urlChain = new ArrayList<>();

    private final Object lock = new Object();
    private Call call;
    private Response response;
    private BufferedSource body;
    private ResponseInfo info;
    private String pendingRedirect;
    private boolean started;
    private boolean done;
    private long receivedBytes;

    OkHttpUrlRequest(OkHttpCronetEngine engine, String url, String method, List<String[]> headers,
                     boolean cacheDisabled, UrlRequest.Callback callback, Executor executor) {
        this.engine = engine;
        this.method = method;
        this.headers = new ArrayList<>(headers);
        this.cacheDisabled = cacheDisabled;
        this.callback = callback;
        this.executor = executor;
        urlChain.add(url);
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (started) {
                throw new IllegalStateException("Request is already started.");
            }
            started = true;
        }
        send(urlChain.get(0));
    }

    private void send(String url) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).method(method, null);
        } catch (IllegalArgumentException e) {
            fail(new Failure("Invalid URL " + url, e, NetworkException.ERROR_OTHER));
            return;
        }
        builder.header("User-Agent", engine.userAgent);
        for (String[] header : headers) {
            builder.addHeader(header[0], header[1]);
        }
        if (cacheDisabled) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        Call newCall = engine.client.newCall(builder.build());
        synchronized (lock) {
            if (done) return;
            call = newCall;
        }
        // okhttp3.Callback by its full name: the inherited UrlRequest.Callback shadows the simple name.
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                fail(Failure.of(e));
            }

            @Override
            public void onResponse(Call answeredCall, Response answer) {
                onResponseReceived(answer);
            }
        });
    }

    private void onResponseReceived(Response answer) {
        ResponseInfo responseInfo = new ResponseInfo(new ArrayList<>(urlChain), answer, receivedBytes);
        String location = answer.isRedirect() ? answer.header("Location") : null;
        synchronized (lock) {
            if (done) {
                answer.close();
                return;
            }
            info = responseInfo;
            if (location != null) {
                okhttp3.HttpUrl target = answer.request().url().resolve(location);
                pendingRedirect = target == null ? location : target.toString();
                answer.close();
            } else {
                response = answer;
                ResponseBody responseBody = answer.body();
                body = responseBody == null ? null : responseBody.source();
            }
        }
        if (location != null) {
            String newUrl = pendingRedirect;
            post(() -> callback.onRedirectReceived(this, responseInfo, newUrl));
        } else {
            post(() -> callback.onResponseStarted(this, responseInfo));
        }
    }

    @Override
    public void followRedirect() {
        String url;
        synchronized (lock) {
            if (pendingRedirect == null) {
                throw new IllegalStateException("No redirect to follow.");
            }
            url = pendingRedirect;
            pendingRedirect = null;
            urlChain.add(url);
        }
        send(url);
    }

    @Override
    public void read(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("ByteBuffer is already full.");
        }
        synchronized (lock) {
            if (response == null) {
                throw new IllegalStateException("Unexpected read attempt.");
            }
        }
        engine.ioExecutor.execute(() -> {
            int count;
            try {
                count = body == null ? -1 : body.read(buffer);
            } catch (IOException e) {
                fail(Failure.of(e));
                return;
            }
            ResponseInfo responseInfo;
            synchronized (lock) {
                if (done) return;
                if (count > 0) {
                    receivedBytes += count;
                    info.receivedBytes = receivedBytes;
                } else {
                    done = true;
                    response.close();
                }
                responseInfo = info;
            }
            if (count > 0) {
                post(() -> callback.onReadCompleted(this, responseInfo, buffer));
            } else {
                executor.execute(() -> callback.onSucceeded(this, responseInfo));
            }
        });
    }

    @Override
    public void cancel() {
        ResponseInfo responseInfo;
        synchronized (lock) {
            if (done || !started) return;
            done = true;
            if (call != null) call.cancel();
            if (response != null) response.close();
            responseInfo = info;
        }
        executor.execute(() -> callback.onCanceled(this, responseInfo));
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public void getStatus(UrlRequest.StatusListener listener) {
        int status;
        synchronized (lock) {
            if (done || !started) {
                status = UrlRequest.Status.INVALID;
            } else if (response != null) {
                status = UrlRequest.Status.READING_RESPONSE;
            } else {
                status = UrlRequest.Status.WAITING_FOR_RESPONSE;
            }
        }
        executor.execute(() -> listener.onStatus(status));
    }

    private interface CallbackStep {
        void run() throws Exception;
    }

    /** Runs a callback step on the executor; an exception it throws fails the request, as in Cronet. */
    private void post(CallbackStep step) {
        executor.execute(() -> {
            try {
                step.run();
            } catch (Exception e) {
                fail(new CallbackFailure(e));
            }
        });
    }

    private void fail(CronetException error) {
        ResponseInfo responseInfo;
        synchronized (lock) {
            if (done) return;
            done = true;
            if (call != null) call.cancel();
            if (response != null) response.close();
            responseInfo = info;
        }
        executor.execute(() -> callback.onFailed(this, responseInfo, error));
    }

    static class Failure extends NetworkException {
        private final int errorCode;

        Failure(String message, Throwable cause, int errorCode) {
            super(message, cause);
            this.errorCode = errorCode;
        }

        static Failure of(IOException e) {
            int code = NetworkException.ERROR_OTHER;
            if (e instanceof UnknownHostException) {
                code = NetworkException.ERROR_HOSTNAME_NOT_RESOLVED;
            } else if (e instanceof SocketTimeoutException) {
                code = NetworkException.ERROR_TIMED_OUT;
            } else if (e instanceof ConnectException) {
                code = NetworkException.ERROR_CONNECTION_REFUSED;
            } else if (e instanceof NoRouteToHostException) {
                code = NetworkException.ERROR_ADDRESS_UNREACHABLE;
            } else if (e instanceof SocketException) {
                code = NetworkException.ERROR_CONNECTION_RESET;
            }
            return new Failure("Exception in CronetUrlRequest: " + e.getMessage(), e, code);
        }

        @Override
        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public int getCronetInternalErrorCode() {
            return 0;
        }

        @Override
        public boolean immediatelyRetryable() {
            return errorCode == NetworkException.ERROR_NETWORK_CHANGED
                    || errorCode == NetworkException.ERROR_CONNECTION_RESET;
        }
    }

    static class CallbackFailure extends CallbackException {
        CallbackFailure(Throwable cause) {
            super("Exception received from UrlRequest.Callback", cause);
        }
    }

    static class ResponseInfo extends UrlResponseInfo {
        private final List<String> urlChain;
        private final int statusCode;
        private final String statusText;
        private final List<Map.Entry<String, String>> headers;
        private final boolean cached;
        private final String protocol;
        volatile long receivedBytes;

        ResponseInfo(List<String> urlChain, Response response, long receivedBytes) {
            this.urlChain = Collections.unmodifiableList(urlChain);
            this.statusCode = response.code();
            this.statusText = response.message();
            List<Map.Entry<String, String>> list = new ArrayList<>();
            for (kotlin.Pair<? extends String, ? extends String> header : response.headers()) {
                list.add(new AbstractMap.SimpleImmutableEntry<>(header.getFirst(), header.getSecond()));
            }
            this.headers = Collections.unmodifiableList(list);
            this.cached = response.cacheResponse() != null && response.networkResponse() == null;
            this.protocol = response.protocol().toString();
            this.receivedBytes = receivedBytes;
        }

        @Override
        public String getUrl() {
            return urlChain.get(urlChain.size() - 1);
        }

        @Override
        public List<String> getUrlChain() {
            return urlChain;
        }

        @Override
        public int getHttpStatusCode() {
            return statusCode;
        }

        @Override
        public String getHttpStatusText() {
            return statusText;
        }

        @Override
        public List<Map.Entry<String, String>> getAllHeadersAsList() {
            return headers;
        }

        @Override
        public Map<String, List<String>> getAllHeaders() {
            Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, String> header : headers) {
                map.computeIfAbsent(header.getKey(), key -> new ArrayList<>()).add(header.getValue());
            }
            return Collections.unmodifiableMap(map);
        }

        @Override
        public boolean wasCached() {
            return cached;
        }

        @Override
        public String getNegotiatedProtocol() {
            return protocol;
        }

        @Override
        public String getProxyServer() {
            return ":0";
        }

        @Override
        public long getReceivedByteCount() {
            return receivedBytes;
        }
    }
}
