/*
 * Stand-in for the app's server, its news feed and the diagnosis service, which can't be had here.
 * JDK HttpServer on 127.0.0.1 with a free port, in-memory state, one handler class per area.
 * start() sets the system properties the app reads its base URLs from.
 */
package com.selterel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    public static final String BASE_URL_PROPERTY = "webservice.base.url";
    public static final String API_PATH = "/rest/v2_1/";

    private static HttpServer server;
    private static String root;

    /**
     * Starts the server once per class loader and returns its root URL, "http://127.0.0.1:PORT".
     * Robolectric loads this class once per sandbox, so each call points the app's properties back
     * at this loader's server.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            root = "http://127.0.0.1:" + server.getAddress().getPort();
            register();
            server.start();
        }
        System.setProperty(BASE_URL_PROPERTY, root + API_PATH);
        System.setProperty("diagnosis.service.url", root + DiagnosisArea.PATH);
        return root;
    }

    /** Every area's handler, in one place. */
    private static void register() {
        handle(DiagnosisArea.PATH, new DiagnosisArea());
        handle(API_PATH + "News/", new NewsArea());
        AccountArea accounts = new AccountArea();
        handle(API_PATH + "users/", accounts);
        handle(API_PATH + "authenticate/", accounts);
        handle(AccountArea.MAIL, accounts);
        handle(PurchaseArea.PATH, new PurchaseArea());
        SyncArea sync = new SyncArea();
        for (SyncArea.Table table : SyncArea.TABLES) {
            handle(API_PATH + table.path, sync);
        }
        handle(API_PATH + "patient/pull1", sync);
        handle(API_PATH + "patient/pullTable", sync);
        // The assignments join the store after its push paths: their area answers their own.
        SyncArea.TABLES.add(TaskAssignArea.ASSIGNMENTS);
        handle(API_PATH + TaskAssignArea.PATH, new TaskAssignArea());
        handle(AttachmentArea.PATH, new AttachmentArea());
        for (String path : ShareArea.PATHS) {
            handle(API_PATH + path, new ShareArea());
        }
        handle(API_PATH + "team/", new TeamArea());
    }

    static void handle(String path, final Area area) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> params = params(exchange);
                    String sub = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
                    Reply reply = area.answer(sub, params, exchange);
                    send(exchange, reply.code, reply.type, reply.body);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    static String root() {
        return root;
    }

    /** One area of the server: answers the path under its context with the request's parameters. */
    interface Area {
        Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query string and url-encoded form body, decoded; the body stays readable for the area. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        exchange.setStreams(new ByteArrayInputStream(body), null);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("serving at " + start() + API_PATH);
    }
}
