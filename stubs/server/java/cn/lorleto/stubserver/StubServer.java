// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP server that answers the app's Retrofit calls with the envelope
 * {@code {"code": int, "message": string, "data": ...}}. State is kept in memory and seeded from
 * {@code stubs/server/seed.json}. Requests are handled one at a time.
 */
public final class StubServer {

    /** Success. */
    public static final int CODE_SUCCESS = 200;
    /** Success-like: the data is still returned and used by the app. */
    public static final int CODE_ACCEPTABLE = 201;
    /** Any other business error; the message is shown to the user. */
    public static final int CODE_BUSINESS_ERROR = 400;
    /** Account exception: missing, unknown or "null" token, or an erased account. The app logs out. */
    public static final int CODE_ACCOUNT_EXCEPTION = 401;
    /** Seat booking: choosing the seats failed. */
    public static final int CODE_RESERVATION_CHOSE_FAILED = 4001;
    /** Seat booking: checking the balance failed. */
    public static final int CODE_CHECK_BALANCE_FAILED = 4002;
    /** Seat booking: the balance is zero. */
    public static final int CODE_CHECK_BALANCE_ZERO = 4003;
    /** Seat booking: generating the order failed. */
    public static final int CODE_GENERATE_ORDER_FAILED = 4004;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A business error: answered with HTTP 200 and this code and message in the envelope. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        static ApiError business(String message) {
            return new ApiError(CODE_BUSINESS_ERROR, message);
        }
    }

    /** A handler's answer with a code other than 200 (for example 201). */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    interface Handler {
        /** Returns the envelope's data (a JsonElement, a plain value or a Reply) or throws ApiError. */
        Object handle(Request request);
    }

    /** One request: its JSON body (query parameters are merged in) and its token. */
    final class Request {
        final String method;
        final String path;
        final JsonObject body;
        final String token;
        final String contentType;
        final byte[] raw;

        Request(String method, String path, JsonObject body, String token, String contentType, byte[] raw) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.token = token;
            this.contentType = contentType;
            this.raw = raw;
        }

        /** The token's account, or ACCOUNT_EXCEPTION. */
        Account account() {
            Account account = accounts.byToken(token);
            if (account == null) {
                throw new ApiError(CODE_ACCOUNT_EXCEPTION, "账号异常，请重新登录");
            }
            return account;
        }

        String string(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        Integer integer(String key) {
            String s = string(key);
            if (s == null || s.trim().isEmpty()) return null;
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException ex) {
                throw ApiError.business("参数" + key + "格式错误");
            }
        }

        int integer(String key, int fallback) {
            Integer v = integer(key);
            return v == null ? fallback : v;
        }

        Boolean bool(String key) {
            String s = string(key);
            if (s == null || s.trim().isEmpty()) return null;
            s = s.trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return Boolean.TRUE;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return Boolean.FALSE;
            throw ApiError.business("参数" + key + "格式错误");
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    final JsonObject seed;
    final Accounts accounts;
    final Messages messages;
    final Cards cards;
    final Clients clients;
    final Profiles profiles;
    final Coupons coupons;
    final Recharge recharge;
    final Orders orders;
    final Points points;
    final YuLeCards yuleCards;
    final Invites invites;

    private StubServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.seed = seed;
        this.accounts = new Accounts(this);
        this.messages = new Messages(this);
        this.cards = new Cards(this);
        this.clients = new Clients(this);
        this.profiles = new Profiles(this);
        this.coupons = new Coupons(this);
        this.recharge = new Recharge(this);
        this.orders = new Orders(this);
        this.points = new Points(this);
        this.yuleCards = new YuLeCards(this);
        this.invites = new Invites(this);
        accounts.register();
        messages.register();
        cards.register();
        clients.register();
        orders.register();
        new Stores(this).register();
        new Seats(this).register();
        profiles.register();
        coupons.register();
        recharge.register();
        points.register();
        yuleCards.register();
        invites.register();
        new Home(this, orders).register();
        new Mall(this, orders).register();
        http.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1; port 0 picks any free port. The seed is found as {@link #findSeed()} says. */
    public static StubServer start(int port) {
        return start(port, findSeed());
    }

    /** Starts on 127.0.0.1 with the given seed file. */
    public static StubServer start(int port, Path seedFile) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, seed);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The seed file: the system property {@code stubserver.seed} if set, else the first
     * {@code stubs/server/seed.json} found from the working directory upwards.
     */
    static Path findSeed() {
        String property = System.getProperty("stubserver.seed");
        if (property != null && !property.isEmpty()) return Paths.get(property);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath()
                + "; set -Dstubserver.seed=PATH");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this mobile that is still valid, or null. For tests. */
    public String lastCode(String mobile) {
        synchronized (this) {
            return accounts.lastCode(mobile);
        }
    }

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8089;
        StubServer server = start(port);
        System.out.println("stub server on 127.0.0.1:" + server.port());
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    JsonObject seedObject(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("X-Authorization");
            String sign = exchange.getRequestHeaders().getFirst("X-Sign");
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            System.out.println(method + " " + path + " token=" + token + " sign=" + sign);

            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                send(exchange, 404, envelope(CODE_BUSINESS_ERROR, "接口不存在: " + method + " " + path, null));
                return;
            }
            JsonObject body;
            try {
                body = parseBody(contentType, raw);
            } catch (JsonParseException | IllegalStateException e) {
                send(exchange, 200, envelope(CODE_BUSINESS_ERROR, "请求体不是合法的JSON", null));
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    body.addProperty(k, v);
                }
            }
            Request request = new Request(method, path, body, token, contentType, raw);
            JsonObject answer;
            try {
                Object result;
                synchronized (this) {
                    result = handler.handle(request);
                }
                if (result instanceof Reply) {
                    Reply reply = (Reply) result;
                    answer = envelope(reply.code, reply.message, reply.data);
                } else {
                    answer = envelope(CODE_SUCCESS, "成功", result);
                }
            } catch (ApiError e) {
                answer = envelope(e.code, e.getMessage(), null);
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, envelope(CODE_BUSINESS_ERROR, "服务器内部错误", null));
        } finally {
            exchange.close();
        }
    }

    /** An empty or missing body is {}; a multipart body is {} too (its bytes stay in Request.raw). */
    private static JsonObject parseBody(String contentType, byte[] raw) {
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) return new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonNull()) return new JsonObject();
        return e.getAsJsonObject();
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
