package com.bradavia.rnsp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A replacement of the app's server, which can't be had here: one endpoint per RequestsURL getter
 * (POST supplyapp/NAME.do, form parameters, answer {"code","msg","data"}), in-memory state seeded
 * from stub-data.json. Not the real server; it does the same work on its own small data.
 * Run alone: see README.
 */
public class StubServer {

    /** One endpoint: reads the form and the signed-in user, returns the answer's data. */
    public interface Api {
        Object handle(Map<String, String> p, JsonObject user);
    }

    /** A refusal: the answer carries code 1 and this message. */
    public static class Refused extends RuntimeException {
        public Refused(String msg) {
            super(msg);
        }
    }

    public static final Gson GSON = new Gson();
    public JsonObject db;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> pages = new HashMap<>();
    /** The address the server answers on, e.g. "http://127.0.0.1:8087/". */
    public String base;

    public StubServer() {
        reset();
        CartApis.register(this);
        MainApis.register(this);
        GoodsApis.register(this);
        OrderApis.register(this);
        PayApis.register(this);
    }

    /** Back to the seed data. */
    public void reset() {
        InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
        db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void api(String name, Api api) {
        apis.put("/supplyapp/" + name + ".do", api);
    }

    /** A page or file answered as it is; the Api returns its text or bytes. */
    public void page(String path, Api page) {
        pages.put(path, page);
    }

    public StubServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + port + "/";
        return this;
    }

    private synchronized void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        p.putAll(form(body.toString("UTF-8")));
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        if (pages.containsKey(path)) {
            Object page = pages.get(path).handle(p, null);
            if (page == null) {
                status = 404;
                page = "not found";
            }
            type = page instanceof byte[] ? "application/octet-stream" : "text/html; charset=utf-8";
            answer = page instanceof byte[] ? (byte[]) page : page.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/supplyapp/login.do")) {
            answer = answer(() -> login(p));
        } else if (apis.containsKey(path)) {
            answer = answer(() -> apis.get(path).handle(p, signedIn(p)));
        } else {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
    }

    private byte[] answer(java.util.function.Supplier<Object> work) {
        JsonObject json = new JsonObject();
        try {
            Object data = work.get();
            json.addProperty("code", 0);
            json.addProperty("msg", "成功");
            json.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Refused e) {
            json.addProperty("code", 1);
            json.addProperty("msg", e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    public JsonObject user(String username) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("username").getAsString().equals(username)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject signedIn(Map<String, String> p) {
        JsonObject user = user(p.get("username"));
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(p.get("token"))) {
            throw new Refused("登录已失效，请重新登录");
        }
        return user;
    }

    /** Checks the password; the answer holds the account, the settings and whether the password is still the initial one. */
    private Object login(Map<String, String> p) {
        JsonObject user = user(p.get("username"));
        if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
            throw new Refused("用户名或密码错误");
        }
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject admin = new JsonObject();
        for (String key : new String[]{"username", "token", "branchNo", "dbBranchNo", "branchName"}) {
            admin.add(key, user.get(key));
        }
        JsonObject data = new JsonObject();
        data.add("admin", admin);
        data.add("setting", db.get("setting"));
        data.addProperty("isShowPas", user.get("password").getAsString().equals(user.get("initialPassword").getAsString()));
        return data;
    }

    /** The list under key in the db, made when missing. */
    public JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        new StubServer().start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }
}
