// Stand-in for the update host update-security1.pinning.example and the app's API server, which can't be had here.
// Run as root from the project's root, after stubs/setup.sh: java stubs/UpdateServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final Path FOLDER = Path.of("stubs/cert");
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/server.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", UpdateServer::handle);
        server.start();
        System.out.println("Serving " + FOLDER + " on https://update-security1.pinning.example/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        try {
            if (path.equals("/cert/index.xml")) {
                body = index();
            } else if (path.equals("/cert/index.sha")) {
                body = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(index()))
                    .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/cert/")) {
                body = Files.readAllBytes(FOLDER.resolve(path.substring("/cert/".length())));
            } else {
                body = echo(exchange, path);
            }
        } catch (Exception ex) {
            code = 404;
            body = ex.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // lists the .crt files of the served folder
    private static byte[] index() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n");
        try (Stream<Path> files = Files.list(FOLDER)) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".crt")).sorted()
                .forEach(name -> xml.append("  <file>").append(name).append("</file>\n"));
        }
        return xml.append("</files>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    // answers with what the request sent
    private static byte[] echo(HttpExchange exchange, String path) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return ("{\"method\":" + quote(exchange.getRequestMethod())
            + ",\"path\":" + quote(path)
            + ",\"authorization\":" + quote(exchange.getRequestHeaders().getFirst("Authorization"))
            + ",\"body\":" + quote(body) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
