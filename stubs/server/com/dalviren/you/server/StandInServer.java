package com.dalviren.you.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the company's server (it can't be had): a JDK HttpServer on 127.0.0.1 that keeps
 * its state in memory, seeded from seed.json, and answers the app's paths for real. Each area's
 * paths live in one handler class. Answers use the app's envelope
 * {"code":"1","message":"…","data":…}; a path that needs a session answers "-100" without a
 * valid cookie; an unknown path is HTTP 404.
 */
public class StandInServer {

    /** A request as a handler sees it: the form parameters and the session's salesman. */
    public static class Call {
        public final Map<String, String> params;
        public final Data.Salesman salesman;

        Call(Map<String, String> params, Data.Salesman salesman) {
            this.params = params;
            this.salesman = salesman;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The JSON object that "requestData" requests send in that one form field. */
        public JsonObject requestData() {
            String json = params.get("requestData");
            return json == null || json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        }

        /** One page of the list: pageOffset is the 1-based page, pageNumber its size. */
        public <T> List<T> page(List<T> list) {
            return page(list, param("pageOffset"), param("pageNumber"));
        }

        public static <T> List<T> page(List<T> list, String pageOffset, String pageNumber) {
            int page = pageOffset.isEmpty() ? 1 : Integer.parseInt(pageOffset);
            int size = pageNumber.isEmpty() ? list.size() : Integer.parseInt(pageNumber);
            int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
            return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
        }
    }

    /** One path: the answer's data, or a Refusal. */
    public interface Endpoint {
        Object answer(Call call);
    }

    /** A refused request: code "0" and the message the app shows. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    /** An answer whose fields the app reads at the envelope's top level, beside code and message. */
    public static class TopLevel extends LinkedHashMap<String, Object> {
        public TopLevel(Object... namesAndValues) {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String COOKIE_NAME = "SESSION=";

    public final Data data;
    private final HttpServer mServer;
    private final Map<String, Endpoint> mOpenPaths = new HashMap<>();
    private final Map<String, Endpoint> mSessionPaths = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    /** OSS objects put by the app, by their key */
    private final Map<String, byte[]> mObjects = new HashMap<>();

    public StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        new SalesmanHandler(this);
        new AccountHandler(this);
        new ClientHandler(this);
        new ProductHandler(this);
        new OrderHandler(this);
        new VisitHandler(this);
        new FieldHandler(this);
        new ReportHandler(this);
        new FeastHandler(this);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL the app's HttpHelper.HTTP_URL points at. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** A path open to anyone (login, register, codes). */
    void open(String path, Endpoint endpoint) {
        mOpenPaths.put(path, endpoint);
    }

    /** A path that needs a logged-in salesman. */
    void withSession(String path, Endpoint endpoint) {
        mSessionPaths.put(path, endpoint);
    }

    /** Starts a session for the salesman; the value is the cookie the app sends back. */
    synchronized String newSession(Data.Salesman salesman) {
        String token = UUID.randomUUID().toString();
        mSessions.put(token, salesman.id);
        return COOKIE_NAME + token;
    }

    /** The verification code last "sent by SMS" to this phone, as its owner would read it. */
    public synchronized String smsCode(String phone) {
        Data.SmsCode code = data.smsCodes.get(phone);
        return code == null ? null : code.code;
    }

    /** An object the app put through the OSS client, by its key (OSSConfig.PATH + …). */
    public synchronized byte[] object(String key) {
        return mObjects.get(key);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            // the OSS client's PutObject to an IP endpoint, through this server as its proxy:
            // "http://ip:port//key", the bucket only in its Host header
            String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().replaceFirst("^/+", ""), "UTF-8");
            mObjects.put(key, readAll(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("ETag", "\"" + UUID.randomUUID() + "\"");
            reply(exchange, 200, "application/xml", new byte[0]);
            return;
        }
        // an object's address: OSSConfig.IMAGE_URL_PRE ("…/bucket/") + key
        String key = path.replaceFirst("^/[^/]*/", "");
        if ("GET".equals(exchange.getRequestMethod()) && mObjects.containsKey(key)) {
            reply(exchange, 200, "image/jpeg", mObjects.get(key));
            return;
        }
        Endpoint open = mOpenPaths.get(path);
        Endpoint session = mSessionPaths.get(path);
        if (open == null && session == null) {
            reply(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = new JsonObject();
        Data.Salesman salesman = salesmanOf(exchange.getRequestHeaders().getFirst("Cookie"));
        if (open == null && salesman == null) {
            body.addProperty("code", "-100");
            body.addProperty("message", "登录已失效，请重新登录");
        } else {
            try {
                Object answer = (open != null ? open : session).answer(new Call(form(exchange), salesman));
                body.addProperty("code", "1");
                body.addProperty("message", "操作成功");
                body.add("data", GSON.toJsonTree(answer));
                if (answer instanceof TopLevel) {
                    ((TopLevel) answer).forEach((name, value) -> body.add(name, GSON.toJsonTree(value)));
                }
            } catch (Refusal refusal) {
                body.addProperty("code", "0");
                body.addProperty("message", refusal.getMessage());
            }
        }
        reply(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Data.Salesman salesmanOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String value = part.trim();
            if (value.startsWith(COOKIE_NAME)) {
                return data.salesman(mSessions.get(value.substring(COOKIE_NAME.length())));
            }
        }
        return null;
    }

    /** The form body and the query string (Volley's body may end with a stray '&'). */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null) {
                continue;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /** The time now, as the app shows times. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** A string member of a requestData object; absent or null gives "". */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** An array member of a requestData object; absent gives an empty one. */
    static JsonArray array(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
