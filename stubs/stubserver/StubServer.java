/*
 * Stand-in for the app's back end (its servers can't be had): a small HTTP server on this
 * machine that does the work of the API the app calls (data/network/WelrevikApi) from what it
 * receives, keeping its state as JSON files in a data folder. The tests and the start command run
 * it; the app reaches it through the "test" environment (res/values/hosts.xml).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int API_PORT = 8480;

    private final Store store;
    private final Tokens tokens;
    private HttpServer api;

    public StubServer(File dataDir) {
        store = new Store(dataDir);
        tokens = new Tokens(store.secret());
    }

    public Store store() {
        return store;
    }

    public Tokens tokens() {
        return tokens;
    }

    public StubServer start() throws IOException {
        return start(API_PORT);
    }

    public StubServer start(int apiPort) throws IOException {
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 50);
        Router router = new Router();
        new AuthApi(store, tokens).register(router);
        api.createContext("/", router);
        api.setExecutor(Executors.newFixedThreadPool(4));
        api.start();
        return this;
    }

    public void stop() {
        if (api != null) api.stop(0);
    }

    /** Runs the server until the process ends: StubServer [dataDir]. */
    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "target/stub-server-data");
        new StubServer(dataDir).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + API_PORT + ", data in " + dataDir);
    }
}
