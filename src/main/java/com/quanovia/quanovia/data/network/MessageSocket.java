/*
 * Holds one socket.io connection to the API host's /messaging path and passes each received
 * message to MessageManager.routing. open closes any earlier connection, builds fresh listener
 * objects, sets a token query and websocket-only transport, registers logging, error and message
 * listeners, then connects. close disconnects and removes those listeners. A transport listener
 * adds user-agent and app-version headers to each transport request.
 */
package com.quanovia.quanovia.data.network;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.logging.WelrevikNonFatalException;
import com.quanovia.quanovia.utils.JsonUtils;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.Welrevik;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MessageSocket {

    private ConnectionListener connectionListener;
    private ErrorHandler errorHandler;
    private MessageHandler messageHandler;
    private Socket mSocket = null;
    private IO.Options mOptions;
    /**
     * Set by open and cleared by close, so that open knows to close an earlier connection before
     * building another.
     */
    private boolean isSocketOpen;

    private static MessageSocket sInstance;

    MessageSocket() {
    }

    public void open() {
        // The earlier socket is disconnected and its listeners removed before a new one is built.
        if (isSocketOpen) {
            this.close();
        }
        isSocketOpen = true;
        errorHandler = new ErrorHandler();
        messageHandler = new MessageHandler();
        connectionListener = new ConnectionListener();
        try {
            mOptions = new IO.Options();
            // The auth token travels in the query string of the connection request.
            mOptions.query = "token=" + TokenUtils.INSTANCE.getAuthToken();
            mOptions.path = "/messaging";
            // Websocket transport only, with no HTTP long-polling fallback.
            mOptions.transports = new String[]{"websocket"};
            mSocket = IO.socket(Welrevik.getApiHostName(), mOptions);
            mSocket.on("connecting", connectionListener.onConnecting);
            mSocket.on("connect", connectionListener.onConnect);
            mSocket.on("disconnect", connectionListener.onDisconnect);
            mSocket.on("reconnecting", connectionListener.onReconnecting);
            mSocket.on("reconnect", connectionListener.onReconnect);
            mSocket.on("connect_error", errorHandler);
            mSocket.on("connect_timeout", errorHandler);
            mSocket.on("reconnect_error", errorHandler);
            mSocket.on("reconnect_failed", errorHandler);
            mSocket.on("error", errorHandler);
            // Registered on the manager from io() rather than on the socket, because transports
            // belong to the manager; it fires for each transport the manager creates.
            mSocket.io().on("transport", new TransportListener());
            mSocket.on("message", messageHandler);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Timber.e(e, "url");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        mOptions.query = "token=" + TokenUtils.INSTANCE.getAuthToken();
        mSocket.connect();
    }

    /**
     * A socket that was never opened has nothing to disconnect. off() drops every listener added
     * in open, so a reopened socket does not fire old handlers twice.
     */
    public void close() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        isSocketOpen = false;
    }

    private static class TransportListener implements Emitter.Listener {
        @Override
        public void call(Object... objects) {
            Transport transport = (Transport) objects[0];

            transport.on("requestHeaders", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    // This is the outgoing request's header map, so entries put here are sent with
                    // the transport's request.
                    Map<String, List<String>> headers = (Map<String, List<String>>) objects[0];
                    headers.put("user-agent", Collections.singletonList(System.getProperty("http.agent")));
                    headers.put("app-version", Collections.singletonList("1.30.7"));

                }
            });
        }
    }

    private class ErrorHandler implements Emitter.Listener {
        @Override
        public void call(Object... objects) {
            // All five error events share this handler, which only logs their arguments as a
            // non-fatal exception.
            Timber.e(new WelrevikNonFatalException("SOCKET_ERROR: " + Arrays.toString(objects)));
        }
    }

    private class MessageHandler implements Emitter.Listener {
        @Override
        public void call(Object... args) {
            if (args != null && args.length > 0) {
                // The anonymous TypeToken supplies the Type that JsonUtils.jsonToObject needs for
                // deserialising.
                Type responseType = new TypeToken<MessageResponse>() {
                }.getType();
                // Only the first argument is used; its string form must be JSON for a
                // MessageResponse.
                MessageResponse messageResponse = (MessageResponse) JsonUtils.jsonToObject(args[0].toString(), responseType);
                MessageManager.getInstance().routing(messageResponse);
                Timber.i("WEBSOCKET MESSAGE RECEIVED | " + args[0].toString());
            }
        }
    }

    /**
     * These five listeners only log, each one prefixing its event name to the event arguments.
     */
    private static class ConnectionListener {
        InfoListener onConnecting = new InfoListener("connecting: ");
        InfoListener onConnect = new InfoListener("connect: ");
        InfoListener onReconnecting = new InfoListener("reconnecting: ");
        InfoListener onReconnect = new InfoListener("reconnect: ");
        InfoListener onDisconnect = new InfoListener("disconnect: ");

        private class InfoListener implements Emitter.Listener {
            private final String infoText;

            private InfoListener(String infoText) {
                this.infoText = infoText;
            }

            @Override
            public void call(Object... objects) {
                Timber.d(infoText + Arrays.toString(objects));
            }
        }
    }

}
