/*
 * Stand-in for the app's backend servers (the app's own API, the account, upload, ad, share, push and
 * statistics hosts), which can't be had here. A small local HTTP server on the JDK's
 * com.sun.net.httpserver: it keeps its state in memory and answers each path from what was sent to it
 * before. Routes live in stubs.server.routes.*Routes classes, each with a static register(StubServer).
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** The port the app's host settings (res/values/hosts.xml, system property stub.server) point at. */
    public static final int PORT = Integer.getInteger("stub.port", 18080);
    public static final String ADDRESS = "http://127.0.0.1:" + PORT;

    /** One answer to one request. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: path, query and form parameters, raw body, headers. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or the parameters as a JSON object when the body isn't JSON. */
        public JSONObject json() {
            try {
                JSONObject o = JSON.parseObject(bodyText());
                if (o != null) {
                    return o;
                }
            } catch (Exception ignored) {
            }
            return new JSONObject(new LinkedHashMap<String, Object>(params));
        }
    }

    /** A raw answer: status, content type and bytes, for anything that is not the JSON envelope. */
    public static class Raw {
        public final int status;
        public final String contentType;
        public final byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static StubServer instance;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** State shared by the routes, by name; cleared by reset(). */
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every path asked, in order. */
    public final List<String> log = new ArrayList<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        registerRoutes();
        http.start();
    }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
                System.setProperty("stub.server", ADDRESS);
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't listen on " + ADDRESS, e);
            }
        }
        return instance;
    }

    /** Forgets all state, as a new server would. */
    public synchronized void reset() {
        state.clear();
        synchronized (log) {
            log.clear();
        }
    }

    /** A path ending in '/' answers the files right under it that have no route of their own. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The named piece of state, made by the factory on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, java.util.function.Supplier<T> factory) {
        return (T) state.computeIfAbsent(name, k -> factory.get());
    }

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        o.put("errorCode", 0);
        o.put("message", "");
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(int errorCode, String message) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("errorCode", errorCode);
        o.put("message", message);
        return o;
    }

    /** A page of items in the shape ApiResponse.parseFetchMoreResponse reads. */
    public static JSONObject page(List<?> items, boolean hasMore, String cursor) {
        JSONObject data = new JSONObject(true);
        data.put("itemList", items);
        data.put("hasMore", hasMore);
        data.put("cursor", cursor);
        data.put("pageCount", items.size());
        return ok(data);
    }

    private void registerRoutes() {
        URL dir = StubServer.class.getResource("routes");
        if (dir == null || !"file".equals(dir.getProtocol())) {
            return;
        }
        String[] names = new File(URLDecoder.decode(dir.getPath())).list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith("Routes.class")) {
                continue;
            }
            try {
                Class<?> c = Class.forName("stubs.server.routes." + name.substring(0, name.length() - 6));
                c.getMethod("register", StubServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        parseParams(ex.getRequestURI().getRawQuery(), req.params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            req.body = buf.toByteArray();
        }
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(req.bodyText(), req.params);
        }
        synchronized (log) {
            log.add(req.path);
        }
        Route route = routes.getOrDefault(req.path, routes.get(req.path.substring(0, req.path.lastIndexOf('/') + 1)));
        Raw raw;
        if (route == null) {
            raw = new Raw(404, "application/json", fail(404, "no such path: " + req.path).toJSONString().getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                Object answer = route.handle(req);
                raw = answer instanceof Raw ? (Raw) answer
                        : new Raw(200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                raw = new Raw(500, "application/json", fail(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private static void parseParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** Runs the server alone until killed: java stubs.server.StubServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + ADDRESS);
        Thread.currentThread().join();
    }
}
