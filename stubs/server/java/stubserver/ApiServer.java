package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in web API (not part of the app): one server for every host the app names (stubs/hosts maps
 * them all to 127.0.0.1), on 127.0.0.1 port 80 (http) and 443 (https, certificate in
 * stubs/server/keystore.p12). It answers by path, keeps its data in memory (Store, seeded from
 * stubs/server/data.json) and does each endpoint's work (README "Stand-ins").
 *
 * <p>Run from the project's root: {@code java -cp <test class path> stubserver.ApiServer
 * [data file] [--watch-stdin]}; with --watch-stdin it stops when its standard input closes (the
 * tests' StubServer starts it so).
 */
public final class ApiServer {

    /** Every resource family; a new family is one more entry here. */
    static final List<Family> FAMILIES = Arrays.<Family>asList(
            new Accounts(),
            new Users(),
            new Feedback(),
            new Weather(),
            new AppState(),
            new Logs(),
            new Ads(),
            new Images(),
            new Sets(),
            new Items(),
            new Brands(),
            new Stores(),
            new Asks(),
            new Collections(),
            new Clippings(),
            new Themes(),
            new Blog());

    static final String KEYSTORE = "stubs/server/keystore.p12";
    static final char[] KEYSTORE_PASSWORD = "stubserver".toCharArray();

    private ApiServer() {
    }

    public static void main(final String[] args) throws Exception {
        final List<String> options = Arrays.asList(args);
        final String dataFile = args.length > 0 && !args[0].startsWith("--") ? args[0] : "stubs/server/data.json";
        final Router router = new Router(new Store(new File(dataFile)));
        for (final Family family : FAMILIES) {
            family.routes(router);
        }

        final ExecutorService executor = Executors.newFixedThreadPool(8);
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (final HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", router);
            server.setExecutor(executor);
            server.start();
        }
        System.out.println("stand-in web API on 127.0.0.1:80 and :443, data " + dataFile);

        if (options.contains("--watch-stdin")) {
            while (System.in.read() >= 0) {
                // the starting process holds the other end; it has gone when this ends
            }
            System.exit(0);
        }
    }

    private static SSLContext sslContext() throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
