/*
 * Stand-in for the school's API server (ConstantsApp.HTTP_HOST + the paths of HttpUrlManager),
 * which can't be had here. A small working replacement on the JDK's HTTP server, on 127.0.0.1
 * at a free port: its state lives in memory, seeded at start from apiserver/data.json; requests
 * read and change that state, and each answer is computed from it in the shape the app's parse
 * classes read: {"code":..., "message":..., "result":...}, code 10000 for success and the codes
 * of ConstantsResultCode otherwise. Each part of the API registers its paths in its own class,
 * made in the constructor. A web page's address may carry the auth and its parameters after its
 * path (/auth/<token>/comid/<id>).
 */
package apiserver;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsResultCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    /** One piece of the API: answers the result of a request, or throws a Refusal. */
    public interface Handler {
        Object handle(Request request) throws Refusal;
    }

    /** A request that is refused, with its code and message. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }

        /** A request the server turns down for a reason told in the message. */
        public Refusal(String message) {
            this(ConstantsResultCode.UNKNOWN_ERROR, message);
        }
    }

    /** What a handler reads of a request. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        /** The logged-in user of the request, or null. */
        public JsonObject user;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static ApiServer instance;

    private final HttpServer http;
    final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    final Gson gson = new Gson();
    /** The server's state; seeded from data.json. */
    public JsonObject data;
    final AccountApi accounts;

    private ApiServer() throws IOException {
        reset();
        accounts = new AccountApi(this);
        new MessageApi(this);
        new HomeApi(this);
        new CourseApi(this);
        new MeApi(this);
        new WareApi(this);
        new StatsApi(this);
        new AdjustApi(this);
        new PageApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /**
     * Starts the server once per process and points ConstantsApp.HTTP_HOST at it; this must run
     * before HttpUrlManager is first used. Later calls give the same server.
     */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ConstantsApp.HTTP_HOST = instance.url();
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The verification code last made for this phone number, or null. */
    public String codeFor(String mobile) {
        return accounts.codeFor(mobile);
    }

    /** Puts the state back as data.json seeds it. */
    public synchronized void reset() {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        CourseApi.seedStarts(data);
    }

    /** Serves the path; with needsUser the request must carry the auth of a live session. */
    public void route(String path, boolean needsUser, Handler handler) {
        routes.put(path, handler);
        this.needsUser.put(path, needsUser);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        // a web page's address carries its auth and parameters as /name/value after its path
        String[] pairs = new String[0];
        int cut = path.indexOf("/auth/");
        if (cut > 0) {
            pairs = path.substring(cut + 1).split("/");
            path = path.substring(0, cut);
        }
        Request request = new Request();
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            (pairs[i].equals("auth") ? request.headers : request.params).put(pairs[i], pairs[i + 1]);
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Handler handler = routes.get(path);
            try {
                if (handler == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                request.user = accounts.userOf(request.headers.get("auth"));
                if (needsUser.get(path) && request.user == null) {
                    throw new Refusal(ConstantsResultCode.NO_LOGIN, "请先登录");
                }
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    send(exchange, (byte[]) result);
                    return;
                }
                answer.addProperty("code", ConstantsResultCode.SUCCESS_OPERATION);
                answer.addProperty("message", "成功");
                answer.add("result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
            } catch (Refusal refusal) {
                answer.addProperty("code", refusal.code);
                answer.addProperty("message", refusal.getMessage());
            }
        }
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
