/*
 * Stand-in for the app's backend server (config values, app info, fonts, templates, feedback, uploads).
 * A small JDK HttpServer on 127.0.0.1 at a free port, serving only the paths the app's code calls; the app
 * reaches it when the system property app.server holds baseUrl() (scheme and host of its URLs are replaced,
 * the paths stay). Answers come from the data files beside this class (stubs/host/server/data, or the folder
 * named by the system property stub.server.data); "${base}" in them becomes baseUrl(). What is posted is
 * kept so later reads see it: feedback and new templates in memory, uploaded files in a temp folder of this
 * start that stop() deletes.
 * Uploads must carry the signature the app computes (timestamp, dir, sign); others are refused.
 */
package host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

    private static final Pattern DETAIL = Pattern.compile("/almanac/puzzle/(\\d+)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Path data;
    private final Path store;
    private final JsonObject config;
    private final JsonObject appInfo;
    private final JsonArray fonts;
    private final List<JsonObject> templates = new ArrayList<>();
    private final JsonArray feedback = new JsonArray();
    private int nextId = 1;
    private int uploads;

    public static StubServer start() throws IOException {
        String dir = System.getProperty("stub.server.data", "stubs/host/server/data");
        return new StubServer(Paths.get(dir));
    }

    private StubServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        store = Files.createTempDirectory("stub-server");
        config = load("config.json").getAsJsonObject();
        appInfo = load("app_info.json").getAsJsonObject();
        fonts = load("fonts.json").getAsJsonArray();
        for (JsonElement e : load("templates.json").getAsJsonArray()) {
            addTemplate(e.getAsJsonObject());
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // 删掉本次启动的临时目录 (上传的文件)
        try (Stream<Path> walk = Files.walk(store)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // 读数据文件, 把 ${base} 换成本服务器地址
    private JsonElement load(String name) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", base));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Matcher detail = DETAIL.matcher(path);
            if (path.equals("/picture-edit/app/getExact")) {
                sendJson(ex, getExact(params.get("ckey")));
            } else if (path.equals("/picture-edit/app/info")) {
                sendJson(ex, ret("0", appInfo));
            } else if (path.equals("/picture-edit/font/list")) {
                JsonObject o = new JsonObject();
                o.add("data", fonts);
                sendJson(ex, o);
            } else if (path.equals("/picture-edit/feedback/save") && post) {
                sendJson(ex, saveFeedback(params));
            } else if (path.equals("/stub/feedback")) {
                sendJson(ex, feedbackList());
            } else if (path.equals("/almanac/puzzle/listV2")) {
                sendJson(ex, code(0, listTemplates(toInt(params.get("page"), 1), toInt(params.get("limit"), 10))));
            } else if (path.equals("/almanac/puzzle/add") && post) {
                sendJson(ex, postTemplate(new String(body, StandardCharsets.UTF_8)));
            } else if (detail.matches()) {
                JsonObject t = findTemplate(Integer.parseInt(detail.group(1)));
                sendJson(ex, t == null ? code(1, JsonNull.INSTANCE) : code(0, t));
            } else if (path.equals("/dynamic/file/oss") && post && type.startsWith("multipart/form-data")) {
                sendJson(ex, upload(type, body));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, store.resolve("files"), path.substring("/files/".length()));
            } else if (path.startsWith("/fonts/") || path.startsWith("/templates/") || path.startsWith("/download/")) {
                int slash = path.indexOf('/', 1);
                sendFile(ex, data.resolve(path.substring(1, slash)), path.substring(slash + 1));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // 配置项: 对象值按 JSON 字符串返回
    private JsonObject getExact(String ckey) {
        JsonElement value = ckey == null ? null : config.get(ckey);
        if (value == null) {
            return ret("1", JsonNull.INSTANCE);
        }
        JsonObject d = new JsonObject();
        d.addProperty("val", value.isJsonPrimitive() ? value.getAsString() : value.toString());
        return ret("0", d);
    }

    private synchronized JsonObject saveFeedback(Map<String, String> params) {
        String content = params.get("content");
        if (content == null || content.isEmpty()) {
            JsonObject o = ret("1", JsonNull.INSTANCE);
            o.addProperty("msg", "content is empty");
            return o;
        }
        JsonObject item = new JsonObject();
        item.addProperty("content", content);
        item.addProperty("contactUs", params.get("contactUs"));
        item.addProperty("time", System.currentTimeMillis());
        feedback.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        return o;
    }

    private synchronized JsonArray feedbackList() {
        return feedback.deepCopy();
    }

    // 模板统一存成详情的样子: 数字字段为整数, locationInfo 和 other 为 JSON 字符串
    private synchronized JsonObject addTemplate(JsonObject in) {
        JsonObject t = new JsonObject();
        int id = in.has("id") ? in.get("id").getAsInt() : nextId;
        nextId = Math.max(nextId, id + 1);
        t.addProperty("id", id);
        t.addProperty("title", str(in.get("title")));
        t.addProperty("sort", toInt(str(in.get("sort")), 0));
        t.addProperty("width", toInt(str(in.get("width")), 0));
        t.addProperty("height", toInt(str(in.get("height")), 0));
        t.addProperty("previewPath", str(in.get("previewPath")));
        t.addProperty("imagePath", str(in.get("imagePath")));
        t.addProperty("locationInfo", str(in.get("locationInfo")));
        t.addProperty("other", str(in.get("other")));
        templates.add(t);
        return t;
    }

    private JsonObject postTemplate(String json) {
        JsonElement in = JsonParser.parseString(json);
        if (!in.isJsonObject() || str(in.getAsJsonObject().get("title")).isEmpty()
                || str(in.getAsJsonObject().get("imagePath")).isEmpty()) {
            return code(1, JsonNull.INSTANCE);
        }
        in.getAsJsonObject().remove("id");
        return code(0, addTemplate(in.getAsJsonObject()).get("id"));
    }

    private synchronized JsonObject findTemplate(int id) {
        for (JsonObject t : templates) {
            if (t.get("id").getAsInt() == id) {
                return t.deepCopy();
            }
        }
        return null;
    }

    // 按 sort, id 排序, page 从 1 开始
    private synchronized JsonArray listTemplates(int page, int limit) {
        List<JsonObject> sorted = new ArrayList<>(templates);
        sorted.sort(Comparator.comparingInt((JsonObject t) -> t.get("sort").getAsInt())
                .thenComparingInt(t -> t.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * Math.max(limit, 0);
        for (int i = from; i < Math.min(from + limit, sorted.size()); i++) {
            JsonObject t = sorted.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "previewPath", "width", "height"}) {
                item.add(key, t.get(key));
            }
            list.add(item);
        }
        return list;
    }

    // multipart/form-data 上传, 文件字段名 file; 签名 sign = md5(时间戳后 5 位 + dir + 时间戳其余部分)
    private JsonObject upload(String type, byte[] body) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) {
            return code(1, JsonNull.INSTANCE);
        }
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String file = null;
        byte[] content = null;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(b, delim, start);
            int head = indexOf(b, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            if ("file".equals(name)) {
                file = attr(headers, "filename");
                content = Arrays.copyOfRange(b, head + 4, next);
            } else if (name != null) {
                fields.put(name, new String(b, head + 4, next - head - 4, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (content == null || !signed(fields.get("timestamp"), fields.get("dir"), fields.get("sign"))) {
            return code(1, JsonNull.INSTANCE);
        }
        String name;
        synchronized (this) {
            name = (++uploads) + "_" + (file == null ? "upload" : file.replaceAll("[^A-Za-z0-9._-]", "_"));
        }
        Files.createDirectories(store.resolve("files"));
        Files.write(store.resolve("files").resolve(name), content);
        return code(0, gson.toJsonTree(base + "/files/" + name));
    }

    private static boolean signed(String timestamp, String dir, String sign) {
        if (timestamp == null || timestamp.length() <= 5 || dir == null || sign == null) {
            return false;
        }
        String src = timestamp.substring(timestamp.length() - 5) + dir + timestamp.substring(0, timestamp.length() - 5);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString().equals(sign);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject ret(String ret, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.add("data", data);
        return o;
    }

    private static JsonObject code(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o;
    }

    // 字符串原样, 对象和数组转成 JSON 字符串
    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange ex, Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        if (!SAFE_NAME.matcher(name).matches() || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".ttf") ? "font/ttf"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
