/*
 * Part of the stand-in back end: the API port. The app reaches the REST API and the socket.io
 * path /messaging on the same host and port, so each connection is handed, by its first request
 * line, to the HTTP server or to the WebSocket server, and its bytes are relayed both ways.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Front {
    private final ServerSocket listener;

    Front(int port, int httpPort, int webSocketPort) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    new Thread(() -> relay(client, httpPort, webSocketPort), "stub-front").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-front-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private static void relay(Socket client, int httpPort, int webSocketPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            byte[] head = new byte[32];
            int length = 0;
            while (length < head.length) {
                int read = in.read(head, length, head.length - length);
                if (read < 0) return;
                length += read;
                if (new String(head, 0, length, StandardCharsets.ISO_8859_1).contains(" ")
                        && length >= "GET /messaging".length()) break;
            }
            boolean webSocket = new String(head, 0, length, StandardCharsets.ISO_8859_1).startsWith("GET /messaging");
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), webSocket ? webSocketPort : httpPort)) {
                server.getOutputStream().write(head, 0, length);
                Thread up = new Thread(() -> copy(in, server), "stub-front-up");
                up.start();
                copy(server.getInputStream(), c);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // The connection ends.
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[16384];
            for (int read; (read = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // The other side closed.
        }
    }


    void close() throws IOException {
        listener.close();
    }
}
