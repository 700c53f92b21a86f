// Stand-in for the app's backend server: in memory, on the JDK's HTTP server (see the class comment).
package com.lanvalio.hongjie.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Stand-in for the app's backend server, in memory, on the JDK's HTTP server. Each MyHttp method is
 * a POST to /<method> with form fields (multipart for uploadUserPhoto and addAdvice); the answer is
 * {"code":..,"message":..,"data":..}, code 200 on success. Also: GET /code?phone= (the last
 * verification code, in place of the SMS), GET /photo/<name> (uploaded photos) and /weather?city=
 * (from the data file named by the property server.weather, default stubs/server/weather.txt:
 * lines "adcode,weather,temperature"). getVersion answers the properties server.version.code
 * (default 1), server.version.name (default 1.0.0) and server.version.details.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    /** At most this many verification codes per phone and hour; more answer -1004. */
    static final int CODES_PER_HOUR = 5;
    static final int PAGE_SIZE = 20;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    /** Guards the data; the server's start and stop lock the class instead. */
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static int nextId;
    /** phone → user fields, as login answers them. */
    private static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, List<Long>> codeTimes = new HashMap<>();
    /** devices, history, skin, heating, advice, location, logout: records as field maps. */
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static final Map<String, String> photoTypes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("BackendServer listening on port " + server.getAddress().getPort());
    }

    /** Starts with empty data on 127.0.0.1:port. */
    public static synchronized void start(int port) throws IOException {
        stop();
        synchronized (LOCK) {
            users.clear();
            passwords.clear();
            codes.clear();
            codeTimes.clear();
            tables.clear();
            photos.clear();
            photoTypes.clear();
            nextId = 1;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a registered user (is_show 1) and returns its fields, which a test may change. */
    public static Map<String, Object> addUser(String phone, String password) {
        synchronized (LOCK) {
            return newUser(phone, password);
        }
    }

    private static Map<String, Object> newUser(String phone, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000;
        u.put("uid", nextId++);
        u.put("username", phone);
        u.put("mobile", phone);
        u.put("register_time", now);
        u.put("login_time", now);
        u.put("nickname", "");
        u.put("avatar", "");
        for (String key : new String[]{"age", "emotion", "gender", "height"}) {
            u.put(key, 0L);
        }
        u.put("oil", "0");
        u.put("water", "0");
        u.put("weight", 0L);
        u.put("birth", 0L);
        u.put("is_show", 1L);
        u.put("province", "");
        u.put("city", "");
        users.put(phone, u);
        passwords.put(phone, password);
        return u;
    }

    public static Map<String, Object> user(String phone) {
        synchronized (LOCK) {
            return users.get(phone);
        }
    }

    public static String password(String phone) {
        synchronized (LOCK) {
            return passwords.get(phone);
        }
    }

    /** The last verification code sent to the phone, or null. */
    public static String codeFor(String phone) {
        synchronized (LOCK) {
            return codes.get(phone);
        }
    }

    /** The records of a table: devices, history, skin, heating, advice, location or logout. */
    public static List<Map<String, Object>> table(String name) {
        synchronized (LOCK) {
            return tables.computeIfAbsent(name, k -> new ArrayList<>());
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        synchronized (LOCK) {
            handleLocked(ex);
        }
    }

    private static void handleLocked(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            List<byte[]> files = new ArrayList<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/photo/") && photos.containsKey(path.substring(7))) {
                send(ex, 200, photoTypes.get(path.substring(7)), photos.get(path.substring(7)));
            } else if (path.equals("/code")) {
                String code = codes.get(p.get("phone"));
                send(ex, code == null ? 404 : 200, "text/plain", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/weather")) {
                sendJson(ex, weather(p.get("city")));
            } else {
                Object answer = answer(path.substring(1), p, files, "http://" + ex.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(ex, answer);
                }
            }
        } catch (RuntimeException e) {
            sendJson(ex, result(-1, "参数错误", null));
        } finally {
            ex.close();
        }
    }

    /** The answer to a MyHttp method, or null for an unknown one. */
    private static Object answer(String method, Map<String, String> p, List<byte[]> files, String base) {
        String username = p.get("username");
        Map<String, Object> user = username == null ? null : users.get(username);
        switch (method) {
            case "login":
                if (user == null) {
                    return result(-10004, "该手机号未注册", null);
                }
                if (!passwords.get(username).equals(p.get("password"))) {
                    return result(-10005, "用户名或密码错误", null);
                }
                user.put("login_time", System.currentTimeMillis() / 1000);
                return ok(user);
            case "checkUserIsRegister":
                return ok(user == null ? 0 : 1);
            case "getPhoneCode": {
                String phone = p.get("phone");
                long now = System.currentTimeMillis();
                List<Long> times = codeTimes.computeIfAbsent(phone, k -> new ArrayList<>());
                times.removeIf(t -> t < now - 3600_000L);
                if (times.size() >= CODES_PER_HOUR) {
                    return result(-1004, "一小时内获取验证码超过次数", null);
                }
                times.add(now);
                String code = String.format("%04d", RANDOM.nextInt(10000));
                codes.put(phone, code);
                // No SMS is sent here: the code is only printed to standard output and kept for
                // GET /code and checkCode.
                System.out.println("BackendServer: verification code for " + phone + " is " + code);
                return ok(1);
            }
            case "checkCode":
                if (!takeCode(p.get("phone"), p.get("code"))) {
                    return result(-1001, "验证码错误", null);
                }
                return ok(map("phone", p.get("phone")));
            case "registerUser":
                if (user != null) {
                    return result(-1002, "该账号已注册", null);
                }
                if (!takeCode(username, p.get("validateCode"))) {
                    return result(-1001, "验证码错误", null);
                }
                user = newUser(username, p.get("password"));
                return ok(map("uid", user.get("uid"), "username", username));
            case "changePassword":
                if (user == null) {
                    return result(-10004, "该手机号未注册", null);
                }
                passwords.put(username, p.get("password"));
                return ok(null);
            case "updateUserInfo":
                if (user == null) {
                    return result(-10004, "该手机号未注册", null);
                }
                Map<String, Object> changed = new HashMap<>();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String key = e.getKey();
                    if (!Arrays.asList("username", "password", "uid", "is_show").contains(key)) {
                        changed.put(key, user.get(key) instanceof Long ? (Object) Long.parseLong(e.getValue()) : e.getValue());
                    }
                }
                user.putAll(changed);
                user.put("is_show", 0L);
                return ok(user);
            case "logout":
                table("logout").add(map("username", username, "time", System.currentTimeMillis() / 1000));
                return ok(null);
            case "uploadLocation":
                table("location").add(map("username", username, "province", p.get("province"), "city", p.get("city")));
                return ok(null);
            case "getDeviceList":
                return ok(select("devices", username));
            case "bindDevice": {
                if (user == null) {
                    return result(-10004, "该手机号未注册", null);
                }
                Map<String, Object> device = device(p.get("mac"));
                if (device != null && !username.equals(device.get("username"))) {
                    return result(-1, "设备已被其他账号绑定", null);
                }
                if (device == null) {
                    device = record("devices", username, "mac", p.get("mac"), "nickname", p.get("factory"),
                            "create_time", System.currentTimeMillis() / 1000, "status", 1, "factory", p.get("factory"));
                }
                return ok(device);
            }
            case "deviceIsBind": {
                Map<String, Object> device = device(p.get("mac"));
                return ok(device == null ? 0 : Objects.equals(device.get("username"), username) ? 1 : 2);
            }
            case "unBindDevice": {
                List<Object> removed = new ArrayList<>();
                for (String mac : p.get("mac").split(",")) {
                    Map<String, Object> device = device(mac);
                    if (device != null) {
                        table("devices").remove(device);
                        removed.add(device.get("id"));
                    }
                }
                return ok(removed);
            }
            case "addHistory":
                return ok(record("history", username, "createTime", System.currentTimeMillis() / 1000,
                        "startTime", Long.parseLong(p.get("startTime")), "endTime", Long.parseLong(p.get("endTime")),
                        "mac", p.get("mac"), "factory", p.get("factory")));
            case "getCurrentHistoryList": {
                long from = Long.parseLong(p.get("startTime"));
                long to = Long.parseLong(p.get("endTime"));
                List<Map<String, Object>> list = select("history", username);
                list.removeIf(r -> (Long) r.get("startTime") < from || (Long) r.get("startTime") > to);
                return ok(list);
            }
            case "loadAllHistoryData": {
                List<Map<String, Object>> list = select("history", username);
                list.sort((a, b) -> Long.compare((Long) b.get("startTime"), (Long) a.get("startTime")));
                int from = Math.min(list.size(), (Integer.parseInt(p.get("page")) - 1) * PAGE_SIZE);
                return ok(map("totalCount", String.valueOf(list.size()),
                        "data", list.subList(from, Math.min(list.size(), from + PAGE_SIZE))));
            }
            case "addWetAndOilData":
                return ok(record("skin", username, "time", System.currentTimeMillis(),
                        "water", Double.parseDouble(p.get("water")), "oil", Double.parseDouble(p.get("oil")),
                        "mac", p.get("mac"), "factory", p.get("factory")));
            case "getWetAndOil":
                return ok(select("skin", username));
            case "uploadHotCompressData": {
                Map<String, Object> r = record("heating", username);
                r.putAll(p);
                return ok(r);
            }
            case "addAdvice": {
                // Each photo part is kept as an uploaded photo; the feedback lists their URLs.
                List<String> urls = new ArrayList<>();
                for (byte[] photo : files) {
                    urls.add(storePhoto(photo, ".jpg", base));
                }
                return ok(record("advice", username, "content", p.get("content"),
                        "photos", urls, "time", System.currentTimeMillis() / 1000));
            }
            case "uploadUserPhoto": {
                if (files.isEmpty()) {
                    return result(-1, "没有图片", null);
                }
                String url = storePhoto(files.get(0), p.get("file").endsWith(".png") ? ".png" : ".jpg", base);
                if (user != null) {
                    user.put("avatar", url);
                }
                return ok(url);
            }
            case "getVersion": {
                String code = System.getProperty("server.version.code", "1");
                return ok(map("version_notice", code,
                        "version_code", System.getProperty("server.version.name", "1.0.0") + "+" + code,
                        "updatedetails", System.getProperty("server.version.details", "")));
            }
            default:
                return null;
        }
    }

    /** True if the code is the one last sent to the phone; a right code is used up. */
    private static boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static Map<String, Object> device(String mac) {
        for (Map<String, Object> d : table("devices")) {
            if (Objects.equals(d.get("mac"), mac)) {
                return d;
            }
        }
        return null;
    }

    /** Keeps the photo under a new name for GET /photo/<name>; returns its URL. */
    private static String storePhoto(byte[] photo, String extension, String base) {
        String name = (nextId++) + extension;
        photos.put(name, photo);
        photoTypes.put(name, extension.equals(".png") ? "image/png" : "image/jpeg");
        return base + "/photo/" + name;
    }

    /** Adds a record with a new id to the table. */
    private static Map<String, Object> record(String name, String username, Object... keyValues) {
        Map<String, Object> r = map("id", (long) nextId++, "username", username);
        r.putAll(map(keyValues));
        table(name).add(r);
        return r;
    }

    private static List<Map<String, Object>> select(String name, String username) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : table(name)) {
            if (Objects.equals(r.get("username"), username)) {
                list.add(r);
            }
        }
        return list;
    }

    private static Map<String, Object> weather(String adcode) throws IOException {
        List<Object> lives = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("server.weather", "stubs/server/weather.txt")),
                StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length == 3 && f[0].equals(adcode)) {
                lives.add(map("adcode", adcode, "weather", f[1], "temperature", f[2]));
            }
        }
        return map("status", lives.isEmpty() ? 0 : 1, "lives", lives);
    }

    private static Map<String, Object> ok(Object data) {
        return result(200, "success", data);
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Puts the text parts into p and, for each part with a file name, its file name under the
     * part's name; adds those parts' bytes to files, in order.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                p.put(name, fileName);
                files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
