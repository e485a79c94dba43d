/*
 * Stand-in for the app's backend, used by the tests and by the start command: a small HTTP server
 * on 127.0.0.1 that answers the endpoints the app calls and stores what the app sends. Requests
 * arrive as <server>/<original host>/<original path and query> (HostConfig.resolve). ApiService
 * bodies are JSON -> 3DES -> Base64 and so are the replies (the app's AndroidUtils on both sides);
 * UnEncryptApiService calls are form posts with plain replies. What the real backend serves from
 * files (start-up data packages, H5 pages) comes from stubs/data (property bx.stubdata), zipped
 * on the fly.
 */
package stubserver;

import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    public static final String MAIN = "www.insurance-app.example";
    public static final String PUSH = "p.appservice.example";
    public static final String STAT = "c.appservice.example";
    /** Response header that marks pages as really coming from this server (hijack check). */
    public static final String CHECK_KEY = "X-Bx-Check";
    /** Status for a request whose Uid + sKey name no session. */
    public static final int NO_SESSION = 10013;

    /** One request: where it went and what it carried (JSON body, form, multipart or query). */
    public static class Req {
        public String host;
        public String path;
        public String query;
        public String body = "";
        /** False when a JSON body came as plain text instead of 3DES + Base64. */
        public boolean encoded = true;
        public final JSONObject params = new JSONObject();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String str(String key) {
            return params.optString(key);
        }
    }

    /** Returns a JSONObject or String (JSON text) for the reply, or a byte[] for a file. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A user account with its session key and its per-store data versions (User.*_version). */
    public static class Account {
        public final int uid;
        public final String userName;
        public String password;
        public String sKey;
        public final Map<String, Integer> versions = new LinkedHashMap<>();
        /** The insured people (Insured/*), each as the app's ContactBean JSON. */
        public final JSONArray contacts = new JSONArray();
        /** The user's brokers and cards (ContactsApi); a card is given as {Cid, StartDate, EndDate}. */
        public final JSONArray brokers = new JSONArray();
        public final JSONArray cards = new JSONArray();

        Account(int uid, String userName, String password) {
            this.uid = uid;
            this.userName = userName;
            this.password = password;
            // the app's defaults for a new user (UserDataManager.getUserDataVersion)
            String[] kinds = {"M", "P", "F", "H", "I", "N", "C"};
            int[] start = {1, 1, 1, 0, 1, 1, 1};
            for (int i = 0; i < kinds.length; i++) {
                versions.put(kinds[i], start[i]);
            }
        }
    }

    private static class Route {
        final Handler handler;
        final boolean encode;

        Route(Handler handler, boolean encode) {
            this.handler = handler;
            this.encode = encode;
        }
    }

    private final HttpServer http;
    private final File dataRoot = new File(System.getProperty("bx.stubdata", "stubs/data"));
    private final String checkValue = UUID.randomUUID().toString();
    private final Map<String, Route> routes = new HashMap<>();

    // store
    private final List<String> requests = new ArrayList<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private int nextUid = 10001;
    private final List<String> aliases = new ArrayList<>();
    private final List<JSONObject> deviceUploads = new ArrayList<>();
    private final List<JSONObject> clickRecords = new ArrayList<>();
    private final Map<String, Integer> startupVersions = new TreeMap<>();
    private final Map<String, Integer> h5Versions = new HashMap<>();
    /** Files put by tests, "startup/<pkg>/<file>" or "h5/<type>/<name>/<file>", over the disk ones. */
    private final Map<String, byte[]> putFiles = new TreeMap<>();
    /** The user area's endpoints, with the SMS and picture codes they sent (for tests). */
    public final UserApi users;
    /** The policy area's endpoints, with each user's photo jobs (for tests). */
    public final PolicyApi policies;
    /** Told of each new account (an area attaches what its data files hold for it). */
    final List<java.util.function.Consumer<Account>> newAccountListeners = new ArrayList<>();

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        JSONObject versions = new JSONObject(read(new File(dataRoot, "startup/version.json")));
        for (Iterator<String> it = versions.keys(); it.hasNext(); ) {
            String pkg = it.next();
            startupVersions.put(pkg, versions.getInt(pkg));
        }

        api("startup/check", this::startupCheck);
        api("startup/getH5Version", this::h5Version);
        route(MAIN + "/startup/package/", false, this::startupPackage);
        route(MAIN + "/startup/h5/", false, this::h5Package);
        api("user/checkVersion", this::checkVersion);
        api("index.php/Insured/readInsured", this::readInsured);
        api("Util/checkQuery", this::hijackInfo);
        route(STAT + "/device/ybx/upload.php", false, this::deviceInfo);
        route(STAT + "/ybx/index.php", true, this::clickRecord);
        route(PUSH + "/index.php?c=Alias&a=addAlias", true, this::addAlias);
        users = new UserApi(this);
        new WebApi(this);
        new ContactsApi(this);
        new ShellApi(this);
        new FundApi(this);
        new ToolsApi(this);
        policies = new PolicyApi(this);
    }

    public static StubServer start() throws Exception {
        return start(0);
    }

    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** An ApiService call on the main host (encrypted body and reply). */
    public void api(String path, Handler handler) {
        route(MAIN + "/" + path, true, handler);
    }

    /** key = host/path[?query]; a key ending in "/" serves every path below it. */
    public synchronized void route(String key, boolean encode, Handler handler) {
        routes.put(key, new Route(handler, encode));
    }

    // ---------------------------------------------------------------- test access

    public synchronized Account addUser(String userName, String password) {
        Account account = new Account(nextUid++, userName, password);
        accounts.put(account.uid, account);
        newSession(account);
        newAccountListeners.forEach(l -> l.accept(account));
        return account;
    }

    /** Gives the account a new session key (the old one stops working). */
    public synchronized String newSession(Account account) {
        account.sKey = UUID.randomUUID().toString().replace("-", "");
        return account.sKey;
    }

    public synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    public synchronized Account account(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    /** Raises one of the user's data versions (M, P, F, H, I, N, C) and returns the new one. */
    public synchronized int bumpVersion(Account account, String kind) {
        int v = account.versions.get(kind) + 1;
        account.versions.put(kind, v);
        return v;
    }

    /** Puts a file into a start-up package (added to the served list) and raises its version. */
    public synchronized int putStartupFile(String pkg, String name, byte[] content) {
        putFiles.put("startup/" + pkg + "/" + name, content);
        Integer v = startupVersions.get(pkg);
        startupVersions.put(pkg, v == null ? 2 : v + 1);
        return startupVersions.get(pkg);
    }

    /** Puts a file into the H5 package type/name and raises its version. */
    public synchronized int putH5File(String type, String name, String file, byte[] content) {
        putFiles.put("h5/" + type + "/" + name + "/" + file, content);
        h5Versions.put(type + "/" + name, h5Version(type, name) + 1);
        return h5Version(type, name);
    }

    /** Requests received, as "host/path[?query]". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> aliases() {
        return new ArrayList<>(aliases);
    }

    /** Device uploads as {deviceId, data}. */
    public synchronized List<JSONObject> deviceUploads() {
        return new ArrayList<>(deviceUploads);
    }

    /** Click-statistics uploads as sent (clickAction, pageAction, useTime, deviceInfo). */
    public synchronized List<JSONObject> clickRecords() {
        return new ArrayList<>(clickRecords);
    }

    // ---------------------------------------------------------------- endpoints

    private Object startupCheck(Req r) throws Exception {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Integer> e : startupVersions.entrySet()) {
            data.put(e.getKey(), new JSONObject().put("Version", e.getValue())
                    .put("url", url() + "/" + MAIN + "/startup/package/" + e.getKey() + ".zip"));
        }
        return ok(data);
    }

    private Object startupPackage(Req r) throws Exception {
        String pkg = r.path.substring("startup/package/".length()).replaceAll("\\.zip$", "");
        return startupVersions.containsKey(pkg) ? zip("startup/" + pkg + "/") : null;
    }

    /** Value is {type: [name, ...]} or "all"; answers the pages it has. */
    private Object h5Version(Req r) throws Exception {
        Object value = r.params.opt("Value");
        if (value instanceof String && !"all".equals(value)) {
            value = new JSONObject((String) value);
        }
        Map<String, Set<String>> asked = new TreeMap<>();
        if (value instanceof JSONObject) {
            JSONObject v = (JSONObject) value;
            for (Iterator<String> it = v.keys(); it.hasNext(); ) {
                String type = it.next();
                JSONArray names = v.getJSONArray(type);
                for (int i = 0; i < names.length(); i++) {
                    add(asked, type, names.getString(i));
                }
            }
        } else {
            File[] types = new File(dataRoot, "h5").listFiles();
            for (File type : types == null ? new File[0] : types) {
                for (String name : type.list()) {
                    add(asked, type.getName(), name);
                }
            }
            for (String key : putFiles.keySet()) {
                String[] p = key.split("/");
                if (p[0].equals("h5")) {
                    add(asked, p[1], p[2]);
                }
            }
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Set<String>> e : asked.entrySet()) {
            JSONObject pages = new JSONObject();
            for (String name : e.getValue()) {
                if (hasH5(e.getKey(), name)) {
                    pages.put(name, new JSONObject().put("Version", h5Version(e.getKey(), name))
                            .put("url", url() + "/" + MAIN + "/startup/h5/" + e.getKey() + "/" + name + ".zip"));
                }
            }
            if (pages.length() > 0) {
                data.put(e.getKey(), pages);
            }
        }
        return ok(data);
    }

    private Object h5Package(Req r) throws Exception {
        String[] p = r.path.substring("startup/h5/".length()).replaceAll("\\.zip$", "").split("/");
        return p.length == 2 && hasH5(p[0], p[1]) ? zip("h5/" + p[0] + "/" + p[1] + "/") : null;
    }

    private Object checkVersion(Req r) throws Exception {
        Account a = session(r);
        if (a == null) {
            return fail(NO_SESSION, "用户未登录");
        }
        JSONObject data = new JSONObject().put("Uid", a.uid);
        for (Map.Entry<String, Integer> e : a.versions.entrySet()) {
            data.put(e.getKey() + "_version", e.getValue());
        }
        return ok(data);
    }

    private Object readInsured(Req r) throws Exception {
        Account a = session(r);
        if (a == null) {
            return fail(NO_SESSION, "用户未登录");
        }
        return ok(a.contacts).put("Version", a.versions.get("I"));
    }

    /** checkKey/checkValue: the header this server puts on its replies; hostIPs: the hosts it stands for. */
    private Object hijackInfo(Req r) throws Exception {
        JSONObject hostIPs = new JSONObject();
        for (String key : routes.keySet()) {
            hostIPs.put(key.substring(0, key.indexOf('/')), "127.0.0.1");
        }
        return new JSONObject().put("checkKey", CHECK_KEY).put("checkValue", checkValue)
                .put("hostIPs", hostIPs).put("loadIPScript", "");
    }

    private Object deviceInfo(Req r) throws Exception {
        String deviceId = r.str("deviceId");
        if (deviceId.isEmpty() || !r.str("data").startsWith("{")) {
            return new JSONObject().put("code", "400").put("msg", "deviceId and data are required");
        }
        JSONObject data = new JSONObject(r.str("data"));
        deviceUploads.add(new JSONObject().put("deviceId", deviceId).put("data", data));
        JSONArray apps = data.optJSONArray("appList");
        return new JSONObject().put("code", "200").put("deviceId", deviceId)
                .put("apps", apps == null ? 0 : apps.length());
    }

    private Object clickRecord(Req r) throws Exception {
        if (!r.params.has("deviceInfo")) {
            return new JSONObject().put("code", "400").put("msg", "deviceInfo is required");
        }
        clickRecords.add(r.params);
        return new JSONObject().put("code", "200");
    }

    private Object addAlias(Req r) throws Exception {
        String alias = r.str("alias");
        if (alias.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "alias is required");
        }
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        return new JSONObject().put("code", 0);
    }

    // ---------------------------------------------------------------- helpers

    /** The account whose Uid and sKey the request carries, or null. */
    public Account session(Req r) {
        Account a = accounts.get(r.params.optInt("Uid"));
        return a != null && a.sKey != null && a.sKey.equals(r.str("sKey")) ? a : null;
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", 1).put("msg", "成功").put("data", data);
    }

    public static JSONObject fail(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static void add(Map<String, Set<String>> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, new TreeSet<String>());
        }
        map.get(key).add(value);
    }

    private boolean hasH5(String type, String name) {
        String prefix = "h5/" + type + "/" + name + "/";
        return new File(dataRoot, prefix + "page.html").isFile() || putFiles.containsKey(prefix + "page.html");
    }

    private int h5Version(String type, String name) {
        Integer v = h5Versions.get(type + "/" + name);
        return v == null ? 1 : v;
    }

    /** Zips the files under dataRoot/prefix, with those put by tests over them. */
    private byte[] zip(String prefix) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        final Path dir = new File(dataRoot, prefix).toPath();
        if (Files.isDirectory(dir)) {
            for (Iterator<Path> it = Files.walk(dir).iterator(); it.hasNext(); ) {
                Path p = it.next();
                if (Files.isRegularFile(p)) {
                    files.put(dir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
                }
            }
        }
        for (Map.Entry<String, byte[]> e : putFiles.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                files.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        byte[] reply;
        int code = 200;
        String type = "text/plain; charset=utf-8";
        try {
            Req r = parse(ex);
            String key = r.host + "/" + r.path;
            synchronized (this) {
                requests.add(r.query == null ? key : key + "?" + r.query);
                Route route = find(key, r.query);
                boolean plain = route != null && route.encode && !r.encoded;
                Object result = route == null || plain ? null : route.handler.handle(r);
                if (plain) {
                    code = 400;
                    reply = "request body is not encoded".getBytes(StandardCharsets.UTF_8);
                } else if (result == null) {
                    code = 404;
                    reply = ("no such resource: " + key).getBytes(StandardCharsets.UTF_8);
                } else if (result instanceof byte[]) {
                    type = "application/zip";
                    reply = (byte[]) result;
                } else {
                    String text = result.toString();
                    reply = (route.encode ? AndroidUtils.encodeString(text) : text).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set(CHECK_KEY, checkValue);
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private Route find(String key, String query) {
        Route route = query == null ? null : routes.get(key + "?" + query);
        if (route == null) {
            route = routes.get(key);
        }
        String best = "";
        for (String k : routes.keySet()) {
            if (route == null && k.endsWith("/") && key.startsWith(k) && k.length() > best.length()) {
                best = k;
            }
        }
        return route != null ? route : routes.get(best);
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        String rest = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), "UTF-8");
        int slash = rest.indexOf('/');
        r.host = slash < 0 ? rest : rest.substring(0, slash);
        r.path = slash < 0 ? "" : rest.substring(slash).replaceFirst("^/+", "");
        r.query = ex.getRequestURI().getRawQuery();
        if (r.query != null) {
            form(r.query, r.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            r.body = new String(body, StandardCharsets.UTF_8);
            form(r.body, r.params);
        } else if (body.length > 0) {
            String raw = new String(body, StandardCharsets.UTF_8);
            String text = AndroidUtils.decodeString(raw);
            r.body = text == null ? raw : text;
            r.encoded = !r.body.equals(raw);
            if (r.body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(r.body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.params.put(k, json.get(k));
                }
            }
        }
        return r;
    }

    private static void form(String text, JSONObject into) throws Exception {
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params, file parts (with a filename) to files and their filename to params. */
    private static void multipart(byte[] body, String boundary, Req r) throws Exception {
        // ISO-8859-1 keeps one char per byte, so offsets in the string are offsets in the body
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
        for (String part : all.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            Matcher m = name.matcher(part.substring(0, end));
            if (!m.find()) {
                continue;
            }
            String key = utf8(m.group(1));
            String content = part.substring(end + 4);
            if (m.group(2) != null) {
                for (int n = 1; r.files.containsKey(key); n++) {
                    key = utf8(m.group(1)) + "#" + n; // repeated file fields (name[]) each keep their part
                }
                r.files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
                r.params.put(key, utf8(m.group(2)));
            } else {
                r.params.put(key, utf8(content));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
