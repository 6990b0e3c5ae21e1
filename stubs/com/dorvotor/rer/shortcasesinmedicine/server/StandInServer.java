// STAND-IN for the app's backend server (FndConfig.IP), which cannot be had here.
// A small HTTP server on 127.0.0.1 that answers the POST form requests the app sends, matched by
// path suffix under any prefix, with application/json; charset=utf-8 replies:
//   fndbas/server.php       tag=SERVER_UP     -> {"success":true}, or false when down
//   fndbas/registration.php tag=REGISTER      -> stores the user, {"success":true,"hash":"..."}
//   fndbas/getinfo.php      tag=GET_BASICINFO -> account verdict by hash, with the content object
//                                                and the purchase offer (purchase_iap, purchase_discount)
//   fndbas/getinfo.php      tag=UPDATE_TOKEN  -> stores the push token on the user
// Its data (serverUp, purchase offer, users, content) lives in server-data.json beside this file. Users
// registered while running are kept in memory only.
package com.dorvotor.rer.shortcasesinmedicine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    public static final String DEFAULT_DATA =
            "stubs/com/dorvotor/rer/shortcasesinmedicine/server/server-data.json";

    private final boolean dataServerUp;
    private final JSONObject content;
    private final String purchaseIap;
    private final int purchaseDiscount;
    /** Users by hash. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean down;
    private HttpServer http;

    /** Reads the data file at the default path, relative to the working directory. */
    public StandInServer() throws IOException {
        this(Paths.get(DEFAULT_DATA));
    }

    /** Reads the data file. */
    public StandInServer(Path dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(readData(dataFile));
            dataServerUp = data.optBoolean("serverUp", true);
            content = data.getJSONObject("content");
            purchaseIap = data.getString("purchase_iap");
            purchaseDiscount = data.getInt("purchase_discount");
            JSONArray list = data.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                users.put(user.getString("hash"), user);
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    private static String readData(Path dataFile) throws IOException {
        return new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value to use for FndConfig.IP. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/android/5.1/";
    }

    /** While true, SERVER_UP answers {"success":false}. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The push token stored by UPDATE_TOKEN, or null for an unknown user or none yet. */
    public synchronized String getToken(String hash) {
        JSONObject user = users.get(hash);
        return user == null ? null : user.optString("token", null);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        int code = 200;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            String tag = p.getOrDefault("tag", "");
            if (path.endsWith("/fndbas/server.php") && tag.equals("SERVER_UP")) {
                reply = result(dataServerUp && !down);
            } else if (path.endsWith("/fndbas/registration.php") && tag.equals("REGISTER")) {
                reply = register(p);
            } else if (path.endsWith("/fndbas/getinfo.php") && tag.equals("GET_BASICINFO")) {
                reply = basicInfo(p);
            } else if (path.endsWith("/fndbas/getinfo.php") && tag.equals("UPDATE_TOKEN")) {
                reply = updateToken(p);
            } else {
                code = 404;
                reply = error("Unknown request");
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = error("Server error");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject register(Map<String, String> p) {
        String firstname = p.getOrDefault("firstname", "").trim();
        if (firstname.isEmpty()) {
            return error("First name is required");
        }
        String hash = newHash();
        JSONObject user = new JSONObject();
        put(user, "hash", hash);
        put(user, "firstname", firstname);
        for (String key : new String[] {"lastname", "country", "profession", "email", "language", "referrer"}) {
            put(user, key, p.getOrDefault(key, ""));
        }
        put(user, "status", "ACTIVE");
        users.put(hash, user);
        JSONObject reply = result(true);
        put(reply, "hash", hash);
        return reply;
    }

    private synchronized JSONObject basicInfo(Map<String, String> p) {
        JSONObject user = users.get(p.getOrDefault("hash", ""));
        if (user == null) {
            return error("User not authenticated");
        }
        JSONObject reply = result(true);
        put(reply, "purchase_iap", purchaseIap);
        put(reply, "purchase_discount", purchaseDiscount);
        if ("SUSPENDED".equals(user.optString("status"))) {
            put(reply, "valid", false);
        } else {
            put(reply, "valid", true);
            put(reply, "data", content);
        }
        return reply;
    }

    private synchronized JSONObject updateToken(Map<String, String> p) {
        JSONObject user = users.get(p.getOrDefault("hash", ""));
        if (user == null) {
            return error("User not authenticated");
        }
        put(user, "token", p.getOrDefault("firebase_token", ""));
        return result(true);
    }

    private String newHash() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Form fields from the body (and the query string, so a GET works too). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        decode(buf.toString(StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject result(boolean success) {
        JSONObject o = new JSONObject();
        put(o, "success", success);
        return o;
    }

    private static JSONObject error(String message) {
        JSONObject o = result(false);
        put(o, "error_msg", message);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Usage: StandInServer [port (default 8080)] [data file]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StandInServer server = new StandInServer(data).start(port);
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }
}
