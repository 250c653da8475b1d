/*
 * Replacement server for the two hosts that the app names, standing in for services that can't
 * be had here. content.example: HTTPS on port 443, serving /add/<file> from the folder given at
 * its start (404 for a file that the folder lacks), with the self-signed certificate in
 * stubs/server.p12. callback.example: HTTP on port 80, answering /apps/callback.php with 200 and
 * recording and printing each id, decoded. stubs/hosts maps both names to 127.0.0.1 and
 * stubs/truststore.p12 trusts the certificate; the build hands both to the JVM.
 * Start from the project folder: java stubs/server/stubserver/ReplacementServer.java stubs/content
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The ids received at /apps/callback.php, decoded, in order. */
    public final List<String> ids = new CopyOnWriteArrayList<>();
    /** The paths requested, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File folder;
    private final HttpServer http;
    private final HttpsServer https;

    public ReplacementServer(File folder) throws Exception {
        this.folder = folder;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 404;
        byte[] body = new byte[0];
        if (path.equals("/apps/callback.php")) {
            status = 200;
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("id=")) {
                    String id = URLDecoder.decode(param.substring(3), "UTF-8");
                    ids.add(id);
                    System.out.println("callback id: " + id);
                }
            }
        } else if (path.startsWith("/add/")) {
            File file = new File(folder, path.substring(5));
            if (file.isFile()) {
                status = 200;
                body = Files.readAllBytes(file.toPath());
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new ReplacementServer(new File(args[0]));
        System.out.println("serving " + args[0] + " as https://content.example/add/ and http://callback.example/apps/");
    }
}
