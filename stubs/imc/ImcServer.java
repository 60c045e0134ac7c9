/*
 * Stand-in for the IMC server: a small HTTPS server on localhost that answers
 * GET /imcrs/uam/online/detail?frameIp=...&macAddress=... with the online user of a JSON data file
 * whose framedIp and macAddress match (404 when none does), behind HTTP Basic authentication in the
 * realm "iMC RESTful Web Services". TLS uses the key store stubs/imc/IMC.jks (password changeit).
 */
package imc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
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
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ImcServer {
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private ImcServer() {
    }

    /**
     * Usage: ImcServer port user password [users.json] [keystore]
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: ImcServer <port> <user> <password> [<users.json>] [<keystore>]");
            System.exit(2);
        }
        HttpsServer server = start(Integer.parseInt(args[0]), args[1], args[2],
                new File(args.length > 3 ? args[3] : "stubs/imc/online-users.json"),
                new File(args.length > 4 ? args[4] : "stubs/imc/IMC.jks"));
        System.out.println("IMC stand-in listening on https://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on localhost; port 0 takes a free port.
     */
    public static HttpsServer start(int port, final String user, final String password, File users, File keyStore)
            throws Exception {
        final JsonNode online = new ObjectMapper().readTree(users);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/imcrs/uam/online/detail", exchange -> answer(exchange, online))
                .setAuthenticator(new BasicAuthenticator("iMC RESTful Web Services") {
                    @Override
                    public boolean checkCredentials(String name, String secret) {
                        return user.equals(name) && password.equals(secret);
                    }
                });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonNode online) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = param.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        for (JsonNode user : online) {
            if (user.path("framedIp").asText().equals(query.get("frameIp"))
                    && user.path("macAddress").asText().equals(query.get("macAddress"))) {
                byte[] body = user.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
