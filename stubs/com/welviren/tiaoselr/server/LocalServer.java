// Stands in for the app's backend server (it can't be had): a small HTTP server on 127.0.0.1 that
// answers the app's requests from what it holds in stubs/server/backend.json (configs by key,
// policy pages by app, accounts) and serves the policy pages from the app's assets under /m/.
package com.welviren.tiaoselr.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class LocalServer {
    public static final File DATA = new File("stubs/server/backend.json");
    public static final File PAGES = new File("src/main/assets");

    private final HttpServer http;
    private final JsonObject data;
    private final Gson gson = new Gson();

    private LocalServer(int port) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/m/", this::page);
        http.start();
    }

    /** Starts the server on the port of [baseUrl] (the app's base_url setting). */
    public static LocalServer start(String baseUrl) throws IOException {
        return new LocalServer(URI.create(baseUrl).getPort());
    }

    public void stop() {
        http.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = parseForm(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (path.equals("/api/queryConfigByKey")) {
            answer = queryConfig(form.get("key"));
        } else if (path.equals("/api/getPolicyInfo")) {
            answer = policyInfo(form.get("umengid"));
        } else if (path.equals("/api/dologin")) {
            answer = login(form.get("username"), form.get("pwd"));
        } else {
            send(exchange, 404, "text/plain", "no such api: " + path);
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    /** The config held for [key]: code 200 with its closeAd, vacation and obj map, else 404. */
    private JsonObject queryConfig(String key) {
        JsonObject config = entry("configs", key);
        if (config == null) return answer(404, "no config for key " + key);
        JsonObject answer = answer(200, "ok");
        for (Map.Entry<String, JsonElement> field : config.entrySet()) answer.add(field.getKey(), field.getValue());
        return answer;
    }

    /** The policy page of the app [umengid]: its pageUrl under /m/, else 404. */
    private JsonObject policyInfo(String umengid) {
        JsonObject page = entry("policies", umengid);
        if (page == null) return answer(404, "no policy for " + umengid);
        JsonObject answer = answer(200, "ok");
        answer.add("obj", page);
        return answer;
    }

    /**
     * Signs in when the account is held and [pwd] is its password as the app encodes it (the MD5 of
     * the password in lower-case hex, which is what the accounts hold): code 200 with the user.
     */
    private JsonObject login(String username, String pwd) {
        JsonObject account = entry("accounts", username);
        if (account == null) return answer(404, "账号不存在");
        if (pwd == null || !pwd.equalsIgnoreCase(account.get("pwd").getAsString())) return answer(401, "密码错误");
        JsonObject user = account.deepCopy();
        user.remove("pwd");
        user.addProperty("username", username);
        JsonObject answer = answer(200, "登录成功");
        answer.add("obj", user);
        return answer;
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/m/".length());
        File file = new File(PAGES, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no page " + name);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    private JsonObject entry(String table, String key) {
        JsonElement entry = key == null ? null : data.getAsJsonObject(table).get(key);
        return entry == null ? null : entry.getAsJsonObject();
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
