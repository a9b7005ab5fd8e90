/*
 * Stand-in servers for everything the app talks to: its own backend (the *.example hosts), the
 * betting exchange, cricket scores, weather and football results. None of the real ones can be
 * reached here. One program listens on 127.0.0.1 ports 80 (http) and 443 (https) and picks the
 * service by the Host header; settings (a hosts file and a trust store) send the app's URLs to it.
 * The backend, which is sent passwords and personal data, answers on https only.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandIns implements HttpHandler {

    private static boolean started;

    private final Map<String, HttpHandler> services = new HashMap<>();

    private StandIns() throws Exception {
        HttpHandler backend = new Backend();
        for (String host : new String[]{"api.example", "betting-api.example", "backend.example", "service.example",
                "rates-service.example", "app-backend.example", "rates-backend.example"}) {
            services.put(host, backend);
        }
        HttpHandler exchange = new Exchange();
        services.put("identitysso.betfair.com", exchange);
        services.put("api.betfair.com", exchange);
        services.put("cricapi.com", new Cricket());
        HttpHandler weather = new Weather();
        services.put("api.openweathermap.org", weather);
        services.put("openweathermap.org", weather);
        services.put("api.football-data.org", new Football());
    }

    /** Starts the servers once per JVM; the keys and data come from the stubs.* system properties. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        StandIns standIns = new StandIns();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.dir") + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", standIns);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (BindException e) {
            System.err.println("stand-ins: ports taken, assuming they already run: " + e);
        }
        started = true;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler service = services.get(host);
            if (service == null) {
                send(exchange, 404, "text/plain", "unknown host " + host);
            } else if (service instanceof Backend && !(exchange instanceof HttpsExchange)) {
                send(exchange, 403, "text/plain", "the backend answers on https only");
            } else {
                service.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", e.toString());
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** Query parameters and form fields of the request, URL-decoded. */
    static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String form = type.startsWith("application/x-www-form-urlencoded") ? body(exchange) : null;
        for (String part : new String[]{query, form}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String body(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws Exception {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange exchange, Object json) throws Exception {
        send(exchange, 200, "application/json", json.toString());
    }

    static List<JSONObject> each(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** A data file of stubs/data, parsed. */
    static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data.dir"), name)),
                StandardCharsets.UTF_8));
    }
}
