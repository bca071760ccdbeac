/*
 * Account server stand-in (not part of the app). The app's sign-in service can't be had here, so
 * this small HTTP server on loopback answers the requests that unnamed.ApiClient builds (their
 * parameters in the URL or posted as a form), in the JSON shape that it parses:
 * {"resultCode": 0 for success, "msg": text, "data": the user}. It
 * keeps the accounts that it is given in memory, and "e-mails" each reset code by writing it to
 * <mail folder>/<address>.txt.
 *
 * Run alone: java stubs/account/src/standin/AccountStandIn.java [mail folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountStandIn implements Closeable {

    public static final int PORT = 8090;
    private static final String[] PROFILE = {"nickName", "contryCode", "email", "address", "sex",
            "linkPhone0", "linkPhone1", "userData0", "userData1", "userData2", "userData3"};

    private final File mail;
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    /** Each request's method and URL, as a server's access log keeps them. */
    public final List<String> requestLines = new CopyOnWriteArrayList<>();
    private long nextId = 1;

    public AccountStandIn(File mail) {
        this.mail = mail;
        mail.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        new AccountStandIn(new File(args.length > 0 ? args[0] : "target/account-mail")).start();
        System.out.println("account stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public AccountStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/app/user/", this::handle);
        server.start();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The last reset code sent to this address, as its mail file holds it. */
    public String mailedCode(String email) throws IOException {
        return new String(Files.readAllBytes(new File(mail, email + ".txt").toPath()), StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String userJson(Map<String, String> user) {
        StringBuilder sb = new StringBuilder("{\"id\":").append(user.get("id"))
                .append(",\"account\":").append(quote(user.get("account")));
        for (String key : PROFILE) {
            String v = user.getOrDefault(key, "");
            sb.append(',').append(quote(key)).append(':').append(key.equals("sex") ? (v.isEmpty() ? "0" : v) : quote(v));
        }
        return sb.append('}').toString();
    }

    private Map<String, String> byId(String id) {
        for (Map<String, String> user : accounts.values()) {
            if (user.get("id").equals(id)) return user;
        }
        return null;
    }

    private synchronized String answer(String action, Map<String, String> q) throws IOException {
        String email = q.getOrDefault("email", "").trim().toLowerCase();
        Map<String, String> user;
        switch (action) {
            case "register":
                if (email.isEmpty() || q.getOrDefault("password", "").isEmpty()) return fail("E-mail and password are required");
                if (accounts.containsKey(email)) return fail("This e-mail is already registered");
                user = new LinkedHashMap<>();
                user.put("id", String.valueOf(nextId++));
                user.put("account", email);
                user.put("email", email);
                user.put("password", q.get("password"));
                user.put("contryCode", q.getOrDefault("contryCode", ""));
                accounts.put(email, user);
                return ok(user);
            case "login":
                user = accounts.get(email);
                if (user == null) return fail("No account for this e-mail");
                if (!user.get("password").equals(q.get("password"))) return fail("Wrong password");
                return ok(user);
            case "sendCode":
                if (!accounts.containsKey(email)) return fail("No account for this e-mail");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                Files.write(new File(mail, email + ".txt").toPath(), code.getBytes(StandardCharsets.UTF_8));
                return "{\"resultCode\":0,\"msg\":\"The code has been sent\"}";
            case "updatePwdByCode":
                String account = q.getOrDefault("account", "").trim().toLowerCase();
                user = accounts.get(account);
                if (user == null || !q.getOrDefault("code", "").equals(codes.get(account))) return fail("Wrong code");
                codes.remove(account);
                user.put("password", q.get("password"));
                return ok(user);
            case "updatePwdByOldPwd":
                user = byId(q.getOrDefault("id", ""));
                if (user == null) return fail("No such account");
                if (!user.get("password").equals(q.get("oldPassword"))) return fail("Wrong password");
                user.put("password", q.get("password"));
                return ok(user);
            case "update":
                user = byId(q.getOrDefault("id", ""));
                if (user == null) return fail("No such account");
                for (String key : PROFILE) {
                    if (q.containsKey(key)) user.put(key, q.get(key));
                }
                return ok(user);
            default:
                return fail("Unknown request");
        }
    }

    private static String ok(Map<String, String> user) {
        return "{\"resultCode\":0,\"msg\":\"OK\",\"data\":" + userJson(user) + "}";
    }

    private static String fail(String msg) {
        return "{\"resultCode\":1,\"msg\":" + quote(msg) + "}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestLines.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String action = exchange.getRequestURI().getPath().substring("/app/user/".length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body = answer(action, q).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
