/*
 * Stand-in for the game wall server, which can't be had here: a small HTTP server on this machine
 * (the JDK's own). It answers start with the settings and offers of settings.json, its icon
 * addresses pointing at itself, and refuses an empty API key; it hands each device the rewards of
 * rewards.json once, until that device's state is cleared; it keeps and prints the events it gets.
 */
package com.cybeto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameWallServer {

    private final HttpServer server;
    private final String base;
    private final Set<String> claimedDevices = Collections.synchronizedSet(new HashSet<String>());
    private final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();

    /**
     * Serves on the host and port of the given base address until stop().
     */
    public GameWallServer(URL baseUrl) throws IOException {
        base = baseUrl.getProtocol() + "://" + baseUrl.getHost() + ":" + baseUrl.getPort();
        server = HttpServer.create(new InetSocketAddress(baseUrl.getHost(), baseUrl.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(exchange, 500, "application/json", "{\"error\": " + JSONObject.quote(e.toString()) + "}");
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The events received so far, oldest first.
     */
    public List<JSONObject> getEvents() {
        return events;
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icons/")) {
            byte[] icon = resource(path.substring(1));
            answer(exchange, icon == null ? 404 : 200, "image/png", icon == null ? new byte[0] : icon);
            return;
        }
        JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String device = request.optString("advertisingId");
        JSONObject response = new JSONObject();
        if (path.equals("/start")) {
            if (request.optString("apiKey").trim().isEmpty()) {
                answer(exchange, 401, "application/json", new JSONObject().put("error", "API key required").toString());
                return;
            }
            response = new JSONObject(data("settings.json")).put("sessionId", UUID.randomUUID().toString());
        } else if (path.equals("/claim")) {
            System.out.println("GameWallServer: claim by " + device + ", claim data " + request.opt("claimData"));
            response.put("rewards", claimedDevices.add(device) ? new JSONArray(data("rewards.json")) : new JSONArray());
        } else if (path.equals("/events")) {
            JSONArray received = request.getJSONArray("events");
            for (int i = 0; i < received.length(); i++) {
                events.add(received.getJSONObject(i));
                System.out.println("GameWallServer: event " + received.getJSONObject(i));
            }
        } else if (path.equals("/clear")) {
            claimedDevices.remove(device);
        } else {
            answer(exchange, 404, "application/json", "{}");
            return;
        }
        answer(exchange, 200, "application/json", response.toString());
    }

    /**
     * A data file beside this class, its icon paths made addresses of this server.
     */
    private String data(String name) throws IOException {
        return new String(resource(name), StandardCharsets.UTF_8).replace("\"/icons/", "\"" + base + "/icons/");
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = GameWallServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        answer(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
