/*
 * Stand-in for the app's back end (its servers can't be had): a small HTTP server on this
 * machine that does the work of the API the app calls (data/network/WelrevikApi) from what it
 * receives, keeping its state as JSON files in a data folder. The tests and the start command run
 * it; the app reaches it through the "test" environment (res/values/hosts.xml).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final int API_PORT = 8480;
    public static final int CDN_PORT = 8443;
    /** The CDN's certificate and key (made by tools/android-prepare.sh); clients trust it. */
    public static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stub-server.p12");
    public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final File dataDir;
    private final Store store;
    private final Tokens tokens;
    private final Catalog catalog = new Catalog();
    private HttpServer api;
    private HttpsServer cdn;
    private Messaging messaging;
    private Front front;
    private FileChannel portsLock;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        store = new Store(dataDir);
        tokens = new Tokens(store.secret());
    }

    public Store store() {
        return store;
    }

    public Tokens tokens() {
        return tokens;
    }

    public StubServer start() throws IOException, GeneralSecurityException, InterruptedException {
        // The ports are fixed settings of the app's test environment: another run on this machine
        // (a parallel build) waits until this server stops.
        portsLock = FileChannel.open(Path.of(System.getProperty("java.io.tmpdir"), "stubserver-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portsLock.lock();
        Router router = new Router();
        new AuthApi(store, tokens).register(router);
        new ChannelsApi(catalog).register(router);
        new SyncApi(store, tokens, catalog, dataDir).register(router);
        new ListeningApi(store, tokens).register(router);
        new PilgrimApi(store).register(router);
        new QuinoaApi(store).register(router);
        messaging = new Messaging(tokens);
        messaging.register(router);
        messaging.start();
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        api.createContext("/", router);
        api.setExecutor(Executors.newFixedThreadPool(4));
        api.start();
        while (messaging.getPort() == 0) Thread.onSpinWait();
        front = new Front(API_PORT, api.getAddress().getPort(), messaging.getPort());

        Router cdnRouter = new Router();
        new AudioCdn(catalog).register(cdnRouter);
        cdn = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), CDN_PORT), 50);
        cdn.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        cdn.createContext("/", cdnRouter);
        cdn.setExecutor(Executors.newFixedThreadPool(4));
        cdn.start();
        return this;
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public void stop() throws IOException, InterruptedException {
        if (front != null) front.close();
        if (api != null) api.stop(0);
        if (cdn != null) cdn.stop(0);
        if (messaging != null) messaging.stop();
        if (portsLock != null) portsLock.close();
    }

    /** Runs the server until the process ends: StubServer [dataDir]. */
    public static void main(String[] args) throws Exception {
        File dataDir = new File(args.length > 0 ? args[0] : "target/stub-server-data");
        new StubServer(dataDir).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + API_PORT + " and https://127.0.0.1:" + CDN_PORT
                + ", data in " + dataDir);
    }
}
