/*
 * Stand-in for the outside parties this app talks to over HTTP (the account server, the business
 * server, the message centre): one local server, reached through the JVM's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so that every address the app names stays
 * as written. Each party adds its routes in a class of its own (see install()).
 */
package com.altemex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandIn {

    /** One request as the server saw it: the Host header, the path and the body. */
    public static class Request {
        public final String host;
        public final String path;
        public final String body;

        Request(String host, String path, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }
    }

    /** Answers a request with a JSON body; a null answer is a 404. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        install();
        server.start();
    }

    /** Starts the stand-in on the port given (0: any free port). */
    public static StandIn start(int port) throws IOException {
        return new StandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends the JVM's HTTP requests to this stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Routes a path; the path is matched after its host, e.g. "/rest/v1/user/login". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves the same PNG bytes for every path under a prefix, e.g. "/cover/". */
    public void file(String prefix, byte[] png) {
        files.put(prefix, png);
    }

    private void install() {
        // each party registers its paths here
        Passport.install(this);
        UserCenter.install(this);
        MessageCentre.install(this);
        Robot.install(this);
        HomeDevices.install(this);
        Modes.install(this);
        RobotPairing.install(this);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        byte[] file = files.get(path.substring(0, path.lastIndexOf('/') + 1));
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Route route = routes.get(path);
        String answer = null;
        int status = 404;
        try {
            answer = route == null ? null : route.answer(new Request(host, path, body));
            status = answer == null ? 404 : 200;
        } catch (Exception e) {
            answer = String.valueOf(e);
            status = 500;
        }
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in listening on 127.0.0.1:" + standIn.port());
    }
}
