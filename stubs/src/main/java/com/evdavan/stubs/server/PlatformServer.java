package com.evdavan.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's servers: the user server (ApiEndpoints), the forum host and the pay
 * server (ApiUrls), in one small in-memory HTTP server on the loopback address. It answers the
 * endpoints the SDK's clients call, with real state kept in ServerState; every call's answer is the
 * JSON {"code", "msg", "result"} the SDK parses, and the web pages it hands out answer a page or send
 * the browser on (HTTP 302). The port comes from the system property
 * evdavan.server.port (0 picks a free one).
 */
public final class PlatformServer {

    private static PlatformServer running;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
    private final Map<String, Redirect> redirects = new ConcurrentHashMap<String, Redirect>();
    private final ServerState state = new ServerState();
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::dispatch);
        UserEndpoints.register(this);
        LoginEndpoints.register(this);
        SocialEndpoints.register(this);
        PayEndpoints.register(this);
        server.start();
    }

    /**
     * Starts the server once in this JVM and points the SDK's server settings at it.
     */
    public static synchronized PlatformServer startOnce() {
        if (running == null) {
            try {
                running = new PlatformServer(Integer.getInteger("evdavan.server.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("evdavan.userHost", running.baseUrl);
            System.setProperty("evdavan.bbsHost", running.baseUrl);
            System.setProperty("evdavan.payBaseUrl", running.baseUrl);
        }
        return running;
    }

    public static void main(String[] args) {
        PlatformServer server = startOnce();
        System.out.println("stand-in platform server on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ServerState getState() {
        return state;
    }

    /**
     * Registers a JSON endpoint under its path.
     */
    void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /**
     * Registers a path that answers with raw bytes (images, scripts, web pages).
     */
    void page(String path, Page page) {
        pages.put(path, page);
    }

    /**
     * Registers a path that sends the browser on to the address it returns.
     */
    void redirect(String path, Redirect redirect) {
        redirects.put(path, redirect);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        Request request = new Request(params);
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                try {
                    Object result = endpoint.handle(request);
                    answer.put("code", 0);
                    answer.put("msg", "");
                    answer.put("result", result);
                } catch (ApiError error) {
                    answer.put("code", error.code);
                    answer.put("msg", error.getMessage());
                    answer.put("result", null);
                }
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes("UTF-8"));
                return;
            }
            Page page = pages.get(path);
            if (page != null) {
                byte[] body = page.serve(request);
                if (body != null) {
                    send(exchange, 200, "application/octet-stream", body);
                    return;
                }
            }
            Redirect redirect = redirects.get(path);
            if (redirect != null) {
                String location = redirect.location(request);
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, "text/plain", location.getBytes("UTF-8"));
                return;
            }
            send(exchange, 404, "text/plain", ("no such path " + path).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A call's form and query parameters.
     */
    public static final class Request {

        public final Map<String, String> params;

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String get(String name) {
            return params.get(name);
        }

        public long getLong(String name) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new ApiError(1, "bad " + name);
            }
        }
    }

    /**
     * A failed call: its code and message go back to the client.
     */
    public static final class ApiError extends RuntimeException {

        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Endpoint {
        /**
         * Returns the call's result; throws ApiError for a failed call.
         */
        Object handle(Request request);
    }

    interface Page {
        /**
         * Returns the bytes to send, or null for a 404.
         */
        byte[] serve(Request request);
    }

    interface Redirect {
        /**
         * Returns the address the browser goes on to.
         */
        String location(Request request);
    }
}
