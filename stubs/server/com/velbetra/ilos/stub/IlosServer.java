/*
 * Stand-in for the app's web server and log intake, which cannot be had here.
 * A small loopback HTTP server (JDK only) that signs devices in, takes video
 * uploads and collects log records, so the app can be run and tested locally.
 */
package com.velbetra.ilos.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IlosServer {

    private static final class User {
        final String name, password, id;
        final boolean canUpload;

        User(String[] f) {
            name = f[0];
            password = f[1];
            id = f[2];
            canUpload = Boolean.parseBoolean(f[3]);
        }
    }

    private static final String BAD_TOKEN = "invalid device token";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, User> users;
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> reservations = new ConcurrentHashMap<>(); // randtag -> token
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    private IlosServer(int port, File usersFile) throws IOException {
        users = readUsers(usersFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static IlosServer start(int port, File usersFile) throws IOException {
        return new IlosServer(port, usersFile);
    }

    public static void main(String[] args) throws IOException {
        IlosServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/users.txt"));
        System.out.println(stub.baseUrl());
        // The server's dispatcher thread is not a daemon, so the JVM keeps running until killed.
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public List<String> logRecords() {
        return new ArrayList<>(logs); // copying a synchronized list locks it
    }

    public byte[] upload(String randtag) {
        byte[] bytes = randtag == null ? null : uploads.get(randtag);
        return bytes == null ? null : bytes.clone();
    }

    public boolean reserved(String randtag) {
        return randtag != null && reservations.containsKey(randtag);
    }

    public boolean tokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    public String issueToken(String userName) {
        User user = userName == null ? null : users.get(userName);
        if (user == null) {
            return null;
        }
        String token = newId();
        tokens.put(token, user);
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody()); // always read fully before replying
            String reply = null;
            if ("GET".equals(ex.getRequestMethod())) {
                reply = page(path);
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/newDeviceToken")) {
                signIn(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
                return;
            } else if ("POST".equals(ex.getRequestMethod())) {
                reply = post(path, parseForm(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
            }
            send(ex, reply == null ? 404 : 200, reply == null ? html("Not found", "<h1>Not found</h1>") : reply);
        } catch (RuntimeException e) {
            send(ex, 500, html("Server error", "<h1>Server error</h1>"));
        } finally {
            ex.close();
        }
    }

    /** The JSON reply to a POST, or null if there is no such endpoint. */
    private String post(String path, Map<String, String> q, Headers headers, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/inputs/")) {
            logs.add(text);
            return json("response", "ok");
        } else if (path.equals("/api/logout/deviceToken")) {
            String token = parseForm(text).get("token");
            return token != null && tokens.remove(token) != null ? json("worked", true) : fail(BAD_TOKEN);
        } else if (path.equals("/api/apiPreUpload")) {
            return preUpload(q);
        } else if (path.equals("/api/apiUpload")) {
            String error = checkReservation(q);
            return error != null ? error : finishUpload(q, headers.getFirst("Content-Type"), body);
        } else if (path.equals("/api/apiCancelUpload")) {
            String error = checkReservation(q);
            return error != null ? error : cancelUpload(q);
        }
        return null;
    }

    /** The HTML page at a GET path, or null if there is none. */
    private String page(String path) {
        String manage = path.startsWith("/video/manage/") ? titles.get(path.substring(14)) : null;
        if (path.equals("/")) {
            return html("Home", "<h1>Welcome</h1><p><a href=\"/register\">Register</a> | "
                    + "<a href=\"/terms\">Terms</a></p>");
        } else if (path.equals("/register")) {
            return html("Register", "<h1>Register</h1><p>Create an account.</p>");
        } else if (path.equals("/terms")) {
            return html("Terms of Use", "<h1>Terms of Use</h1><p>Be nice.</p>");
        } else if (path.equals("/newDeviceToken")) {
            return signInForm(null);
        } else if (path.startsWith("/newDeviceTokenResult/")) {
            return html("Signed in", "<h1>Signed in</h1><p>You can return to the app.</p>");
        } else if (manage != null) {
            return html("Manage video", "<h1>Manage video</h1><p>" + escape(manage) + "</p>");
        }
        return null;
    }

    private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        User user = users.get(form.get("username"));
        if (user == null || !user.password.equals(form.get("password"))) {
            send(ex, 200, signInForm("Wrong user name or password"));
            return;
        }
        ex.getResponseHeaders().set("Location", "/newDeviceTokenResult/" + issueToken(user.name)
                + "?userId=" + user.id + "&canUpload=" + user.canUpload);
        ex.sendResponseHeaders(302, -1);
    }

    private String preUpload(Map<String, String> q) {
        String token = q.get("token");
        User user = token == null ? null : tokens.get(token);
        String title = q.get("videoTitle");
        if (user == null) {
            return fail(BAD_TOKEN);
        } else if (!user.canUpload) {
            return fail("upload not allowed");
        } else if (title == null || title.isEmpty()) {
            return fail("missing video title");
        }
        String randtag = newId();
        reservations.put(randtag, token);
        titles.put(randtag, title);
        return json("worked", true, "randtag", randtag, "manageVideoURL", "/video/manage/" + randtag);
    }

    private String finishUpload(Map<String, String> q, String contentType, byte[] body) {
        String boundary = boundary(contentType);
        byte[] file = boundary == null ? null : filePart(body, boundary);
        if (file == null) {
            return fail(boundary == null ? "not a multipart upload" : "incomplete upload");
        } else if (!reservations.remove(q.get("randtag"), q.get("token"))) {
            return fail("invalid randtag"); // finished or cancelled meanwhile
        }
        uploads.put(q.get("randtag"), file);
        return json("worked", true, "manageVideoURL", "/video/manage/" + q.get("randtag"));
    }

    private String cancelUpload(Map<String, String> q) {
        String randtag = q.get("randtag");
        if (!reservations.remove(randtag, q.get("token"))) {
            return fail("invalid randtag");
        }
        uploads.remove(randtag);
        titles.remove(randtag);
        return json("worked", true);
    }

    /** A failure reply unless the query's randtag is reserved for its (valid) token. */
    private String checkReservation(Map<String, String> q) {
        String token = q.get("token");
        if (!tokenValid(token)) {
            return fail(BAD_TOKEN);
        }
        String randtag = q.get("randtag");
        return randtag != null && token.equals(reservations.get(randtag)) ? null : fail("invalid randtag");
    }

    /** Bytes of the part named "file", or null unless the body ends with a closing boundary. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int after = pos + delim.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
                return file; // closing boundary reached
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), after);
            int dataEnd = headersEnd < 0 ? -1 : indexOf(body, nextDelim, headersEnd + 4);
            if (dataEnd < 0) {
                return null; // cut off inside a part
            }
            String headers = new String(body, after, headersEnd - after, StandardCharsets.ISO_8859_1);
            if (headers.toLowerCase().contains("name=\"file\"")) {
                file = Arrays.copyOfRange(body, headersEnd + 4, dataEnd);
            }
            pos = dataEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String boundary(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("boundary=");
        if (at < 0 || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        String b = contentType.substring(at + 9).split(";")[0].trim();
        return b.length() > 1 && b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
    }

    private static Map<String, User> readUsers(File file) throws IOException {
        Map<String, User> users = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(":", -1);
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue; // blank or comment
            } else if (f.length != 4) {
                throw new IOException(file + ": expected name:password:userId:canUpload, got " + line);
            }
            users.put(f[0], new User(f));
        }
        return users;
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        int hash = raw.indexOf('#');
        for (String pair : (hash >= 0 ? raw.substring(0, hash) : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String signInForm(String error) {
        return html("Sign in", "<h1>Sign in</h1>"
                + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"/newDeviceToken\">"
                + "<label>User name <input type=\"text\" name=\"username\"></label>"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<input type=\"submit\" value=\"Sign in\"></form>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String fail(String reason) {
        return json("worked", false, "failReason", reason);
    }

    /** A one-line JSON object from key/value pairs; values are Booleans or strings. */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(kv[i]))).append(':');
            sb.append(kv[i + 1] instanceof Boolean ? kv[i + 1].toString() : quote(String.valueOf(kv[i + 1])));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    private static void send(HttpExchange ex, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        boolean isJson = reply.startsWith("{");
        ex.getResponseHeaders().set("Content-Type", isJson ? "application/json" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
