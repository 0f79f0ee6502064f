// A small stand-in replacement of the institute's PHP web service for this project. Every reply is
// computed from /webservice/data.json on the class path; the images and pages beside it are served
// as they are. "{base}" in the data becomes the URL this server listens on.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebService {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();

    private WebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + port() + "/";
        String json = new String(read("data.json"), StandardCharsets.UTF_8).replace("{base}", base);
        data = JsonParser.parseString(json).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving on localhost:port (0 picks a free port) and returns once listening. */
    public static WebService start(int port) throws IOException {
        return new WebService(port);
    }

    /** Closes at once; later requests are refused. */
    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Device tokens recorded so far: gcmregid with UserID (login.php) or ver and institute (setDeviceToken.php). */
    public List<Map<String, String>> tokens() {
        return new ArrayList<>(tokens);
    }

    public static void main(String[] args) throws IOException {
        WebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Web service listening on http://localhost:" + service.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject inst = data.getAsJsonObject(q.getOrDefault("instituteid", ""));
            JsonElement reply;
            switch (path.toLowerCase()) {
                case "getinstituteinfo.php": reply = posts(get(inst, "info")); break;
                case "getinstituteimages.php": reply = posts(get(inst, "images")); break;
                case "getticker.php": reply = posts(get(inst, "ticker")); break;
                case "getproperties.php": reply = posts(get(get(inst, "properties"), q.get("category"))); break;
                case "getinstructorsinfo.php": reply = posts(get(inst, "instructors")); break;
                case "getmajors.php": reply = posts(get(inst, "majors")); break;
                case "getcourses.php": reply = posts(get(get(inst, "courses"), q.get("majorid"))); break;
                case "gettopstudents.php": reply = posts(get(inst, "topStudents")); break;
                case "getstudentprofile.php": reply = posts(get(student(inst, "UserID", q.get("userid")), "profile")); break;
                case "getregistrationinfo.php":
                    reply = inst != null && inst.has("registration") ? inst.get("registration") : posts(null);
                    break;
                case "getgrades.php":
                    JsonElement grades = get(student(inst, "StudentID", q.get("studentid")), "grades");
                    reply = grades != null ? grades : posts(null);
                    break;
                case "register.php":
                case "login.php":
                    JsonElement s = student(inst, "UserID", q.get("userid"));
                    boolean ok = s != null && q.containsKey("passcode") && q.get("passcode").equals(str(s, "passcode"));
                    if (ok && path.equalsIgnoreCase("login.php") && q.containsKey("gcmregid")) {
                        record(q, "gcmregid", "UserID");
                    }
                    reply = result(ok, ok ? str(s, "UserID")
                            : inst == null ? "المعهد غير موجود" : "رقم المستخدم أو الرمز غير صحيح");
                    break;
                case "setdevicetoken.php":
                    boolean sent = q.containsKey("gcmregid");
                    if (sent) {
                        record(q, "gcmregid", "ver", "institute");
                    }
                    reply = result(sent, sent ? "تم حفظ رمز الجهاز" : "رمز الجهاز مفقود");
                    break;
                default:
                    byte[] file = path.matches("(images|pages)/[\\w-]+\\.(png|html)") ? read(path) : null;
                    if (file == null) {
                        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", file);
                    }
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Parameter names lower-cased, values decoded. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.putIfAbsent(decode(kv[0]).toLowerCase(), kv.length < 2 ? "" : decode(kv[1]));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void record(Map<String, String> q, String... names) {
        Map<String, String> token = new LinkedHashMap<>();
        for (String name : names) {
            token.put(name, q.get(name.toLowerCase()));
        }
        tokens.add(token);
    }

    /** The student whose key (at its top or in its profile) equals value. */
    private static JsonElement student(JsonObject inst, String key, String value) {
        JsonElement students = get(inst, "students");
        for (JsonElement s : students == null || value == null ? new JsonArray() : students.getAsJsonArray()) {
            if (value.equals(str(s, key)) || value.equals(str(get(s, "profile"), key))) {
                return s;
            }
        }
        return null;
    }

    private static JsonElement get(JsonElement e, String key) {
        return e != null && e.isJsonObject() && key != null ? e.getAsJsonObject().get(key) : null;
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = get(e, key);
        return v == null ? null : v.getAsString();
    }

    private static JsonObject posts(JsonElement e) {
        JsonArray list = new JsonArray();
        if (e != null && e.isJsonArray()) {
            list = e.getAsJsonArray();
        } else if (e != null) {
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("posts", list);
        return o;
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok ? 1 : 0);
        o.addProperty("message", message);
        return o;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = WebService.class.getResourceAsStream("/webservice/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
