// Stand-in for the app's own backend (R.string.rtribuAmalek = https://127.0.0.1:18443/), for tests
// and the start command; not part of the app. It serves over HTTPS on 127.0.0.1:18443 from files
// under stubs/server/ (paths are relative to the project root):
//   POST /bible.audio.en.francais.json (form field "request")  remote config: the file www/<config>
//   GET  /a/bible.audio.en.francais.banner.html, /vid/, /str/  pages under www/ (a directory gives index.html)
//   POST /push/api-user/                                       push registration: the body is kept in registrations
// server.p12 holds its self-signed key (CN and SAN 127.0.0.1, password "changeit"); trust.p12 holds
// the matching certificate, for the client JVM's javax.net.ssl.trustStore (type PKCS12, same password).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final int PORT = 18443;
    private static final Path HOME = Paths.get("stubs", "server");
    private static final Path WWW = HOME.resolve("www");

    /**
     * The file under www/ answered as remote config: "config.json" (no permission intro) or
     * "config-permissions.json" (asks for the location and phone-state permissions).
     */
    public static volatile String config = "config.json";

    /**
     * Every push registration body received, in order.
     */
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    private static BackendServer running;
    private final HttpsServer server;

    private BackendServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HOME.resolve("server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/bible.audio.en.francais.json", this::remoteConfig);
        server.createContext("/push/api-user/", this::pushRegistration);
        server.createContext("/", this::page);
        server.start();
    }

    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void remoteConfig(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean hasRequest = false;
        for (String field : body.split("&")) {
            hasRequest |= URLDecoder.decode(field.split("=", 2)[0], StandardCharsets.UTF_8).equals("request");
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !hasRequest) {
            answer(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        // No charset is named, as the app expects: Volley reads the text as ISO-8859-1 and the app
        // turns it back into UTF-8.
        answer(exchange, 200, "application/json", Files.readAllBytes(WWW.resolve(config)));
    }

    private void pushRegistration(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        registrations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        answer(exchange, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange exchange) throws IOException {
        Path file = WWW.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(WWW) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        answer(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the server until the process is stopped; start it from the project root.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
