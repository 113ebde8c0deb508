/*
 * Stand-in for the publisher's API server (a sign-in and billing service, which is not rebuilt):
 * HTTPS on this machine's loopback port 443, reached through the hosts file stubs/hosts and the
 * trust store that the build makes. It answers bindingAccount.php and payloadValidationKit.php
 * from what it is sent; an order is unpaid unless a test's own call to markPaid marks it paid.
 */
package net.wrightflyer.shoumetsu.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static HttpsServer server;
    private static final AtomicInteger requests = new AtomicInteger();
    private static final Map<String, String> uidsByGame = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> bindingsByUid = new HashMap<String, Map<String, String>>();
    private static final Set<String> paidOrders = new HashSet<String>();
    private static final Set<String> reportedOrders = new HashSet<String>();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stub.server.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/bindingAccount.php", exchange -> answer(exchange, ApiServer::bindingAccount));
        server.createContext("/payloadValidationKit.php", exchange -> answer(exchange, ApiServer::validatePayload));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int requestCount() {
        return requests.get();
    }

    public static synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private static synchronized JSONObject bindingAccount(Map<String, String> params) throws JSONException {
        String type = params.get("type");
        if ("GETUIDBYGID".equals(type)) {
            String game = params.get("gametype");
            String gameData = params.get("gamedata");
            if (isEmpty(game) || isEmpty(gameData)) {
                return error(-1, "gametype and gamedata are required");
            }
            String uid = uidsByGame.get(game + "\n" + gameData);
            if (uid == null) {
                uid = "FT" + (100001 + uidsByGame.size());
                uidsByGame.put(game + "\n" + gameData, uid);
                bindingsByUid.put(uid, new HashMap<String, String>());
            }
            return new JSONObject().put("return_code", 0).put("UID", uid);
        }
        Map<String, String> bound = bindingsByUid.get(params.get("uid"));
        if (bound == null) {
            return error(-2, "unknown uid");
        }
        if ("authentication".equals(type)) {
            JSONObject status = new JSONObject().put("cyrolia", 0);
            for (String key : bound.keySet()) {
                status.put(key, 1);
            }
            return new JSONObject().put("return_code", 0).put("binding_account", status);
        }
        // The passwd only has to be non-empty; it is never checked against an account or stored,
        // so any password binds the userid.
        if (isEmpty(params.get("userid")) || isEmpty(params.get("passwd"))) {
            return error(-3, "userid and passwd are required");
        }
        bound.put(type, params.get("userid"));
        return new JSONObject().put("return_code", 0);
    }

    private static synchronized JSONObject validatePayload(Map<String, String> params) throws JSONException {
        String orderId = params.get("oid");
        if (!paidOrders.contains(orderId)) {
            return error(-1, "order not paid");
        }
        if (!reportedOrders.add(orderId)) {
            return error(-502, "duplicate order");
        }
        return new JSONObject().put("return_code", 0);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private interface Service {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Service service) throws IOException {
        byte[] body;
        try {
            body = service.answer(params(exchange)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("return_code", code).put("error_message", message);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
