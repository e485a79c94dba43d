// Stand-in endpoints of the shell: push messages, message and page links, app update, crash-log upload.
package stubserver;

import cn.zalsazo.baoxianguanjia.utils.MD5Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShellApi {
    public static final String UPDATES = "updates.example";
    public static final String CRASH = "crashlog.example";
    /** The salt the app mixes into the crash-upload auth value (CrashHandler). */
    public static final String HANDSHAKE_SALT = "YOUR_HANDSHAKE_SALT";

    private static final Map<StubServer, ShellApi> APIS = new HashMap<>();

    private final StubServer server;
    private final File dataRoot = new File(System.getProperty("bx.stubdata", "stubs/data"), "shell");
    /** Messages per push alias, each as the app's MessageBean JSON plus the alias version it changed at. */
    private final Map<String, List<JSONObject>> messages = new HashMap<>();
    private final Map<String, Integer> msgVersions = new HashMap<>();
    private int nextMsgId = 1;
    /** App releases (UpdateInfoBean fields plus dType) and the APK of each published version. */
    private final JSONArray releases;
    private final Map<String, byte[]> apks = new HashMap<>();
    /** Crash-upload handshakes: tsid -> dict. */
    private final Map<String, String> handshakes = new LinkedHashMap<>();
    private final List<JSONObject> crashLogs = new ArrayList<>();

    public ShellApi(StubServer server) throws Exception {
        this.server = server;
        releases = new JSONArray(read("releases.json"));
        APIS.put(server, this);
        server.route(StubServer.PUSH + "/index.php?c=Alias&a=queryMsg", true, this::queryMsg);
        server.route(StubServer.PUSH + "/index.php?c=Alias&a=actMsg", true, this::actMsg);
        server.api("Util/openMsgUrl", this::openMsgUrl);
        server.route("fw.appservice.example/ToUrl/getToUrl", true, this::toUrl);
        server.route(UPDATES + "/app/index.php", false, this::updateInfo);
        server.route(UPDATES + "/app/apk/", false, r -> apks.get(r.path.substring("app/apk/".length())));
        server.route(CRASH + "/index.php", false, this::crashLog);
    }

    public static ShellApi of(StubServer server) {
        return APIS.get(server);
    }

    // ---------------------------------------------------------------- test access

    /** Sends a message to the alias (as the backend's push does) and returns it. */
    public JSONObject sendMessage(String alias, String title, int op, String url) throws Exception {
        synchronized (server) {
            // add_time (seconds) grows with the id, so messages sent within one second keep their order
            JSONObject m = new JSONObject().put("msg_id", String.valueOf(nextMsgId++)).put("msg_type", "1")
                    .put("add_time", String.valueOf(System.currentTimeMillis() / 1000 + nextMsgId))
                    .put("act_time", "").put("act_type", "0").put("title", title).put("content", title)
                    .put("op", String.valueOf(op)).put("url", url);
            if (!messages.containsKey(alias)) {
                messages.put(alias, new ArrayList<JSONObject>());
            }
            messages.get(alias).add(m);
            touch(alias, m);
            return m;
        }
    }

    /** The alias's messages as the server keeps them. */
    public List<JSONObject> messages(String alias) {
        synchronized (server) {
            List<JSONObject> list = messages.get(alias);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
        }
    }

    /** Publishes (or replaces) a release: fields as UpdateInfoBean (upVersion, upTitle, upContent, upCount, upType), with its APK. */
    public void publish(JSONObject release, byte[] apk) throws Exception {
        synchronized (server) {
            for (int i = releases.length() - 1; i >= 0; i--) {
                if (releases.getJSONObject(i).getString("upVersion").equals(release.getString("upVersion"))) {
                    releases.remove(i);
                }
            }
            releases.put(new JSONObject(release.toString()).put("dType", "1"));
            apks.put(release.getString("upVersion") + ".apk", apk);
        }
    }

    /** Crash logs received, as {dId, dType, aVersion, aProduct, aTime, log}. */
    public List<JSONObject> crashLogs() {
        synchronized (server) {
            return new ArrayList<>(crashLogs);
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** The alias's messages changed after the version the app has. */
    private Object queryMsg(StubServer.Req r) throws Exception {
        String alias = r.str("alias");
        if (alias.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "alias is required");
        }
        int since = r.params.optInt("version");
        JSONArray data = new JSONArray();
        for (JSONObject m : messages(alias)) {
            if (m.getInt("version") > since) {
                JSONObject copy = new JSONObject(m.toString());
                copy.remove("version");
                data.put(copy);
            }
        }
        return new JSONObject().put("code", 0).put("data", data).put("version", msgVersion(alias));
    }

    /** act_type 1 marks messages read, 2 deletes them; every message named must exist. */
    private Object actMsg(StubServer.Req r) throws Exception {
        String alias = r.str("alias");
        JSONArray acts = r.params.optJSONArray("data");
        if (alias.isEmpty() || acts == null || acts.length() == 0) {
            return new JSONObject().put("code", 1).put("msg", "alias and data are required");
        }
        List<JSONObject> list = messages(alias);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < acts.length(); i++) {
            JSONObject act = acts.getJSONObject(i);
            JSONObject m = find(list, act.optString("msg_id"), act.optString("msg_type"));
            if (m == null) {
                return new JSONObject().put("code", 2).put("msg", "消息不存在或已删除");
            }
            found.add(m);
        }
        for (int i = 0; i < acts.length(); i++) {
            int type = acts.getJSONObject(i).optInt("act_type");
            JSONObject m = found.get(i);
            if (type == 2) {
                messages.get(alias).remove(m);
                msgVersions.put(alias, msgVersion(alias) + 1);
            } else if (type == 1) {
                m.put("act_type", "1").put("act_time", String.valueOf(System.currentTimeMillis() / 1000));
                touch(alias, m);
            }
        }
        return new JSONObject().put("code", 0).put("version", msgVersion(alias));
    }

    /** The page of a message the app opens, looked up by msgId and msgType. */
    private Object openMsgUrl(StubServer.Req r) throws Exception {
        for (List<JSONObject> list : messages.values()) {
            JSONObject m = find(list, r.str("msgId"), r.str("msgType"));
            if (m != null && !m.optString("url").isEmpty()) {
                return StubServer.ok(new JSONObject().put("url", m.getString("url")));
            }
        }
        return StubServer.fail(0, "消息不存在");
    }

    /** The address of a page id (pages.json). */
    private Object toUrl(StubServer.Req r) throws Exception {
        String url = new JSONObject(read("pages.json")).optString(String.valueOf(r.params.optInt("pageid")));
        return url.isEmpty() ? StubServer.fail(0, "页面不存在") : new JSONObject().put("status", 1).put("url", url);
    }

    /** The newest release for the device type; the app compares versions itself. */
    private Object updateInfo(StubServer.Req r) throws Exception {
        JSONObject newest = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject rel = releases.getJSONObject(i);
            if (rel.optString("dType").equals(r.str("dType"))
                    && (newest == null || newer(rel.getString("upVersion"), newest.getString("upVersion")))) {
                newest = rel;
            }
        }
        if (newest == null) {
            return new JSONObject();
        }
        JSONObject info = new JSONObject(newest.toString());
        info.remove("dType");
        String apk = newest.getString("upVersion") + ".apk";
        return info.put("upUrl", apks.containsKey(apk) ? "http://" + UPDATES + "/app/apk/" + apk : "");
    }

    /** actionType hello: a handshake; bye: the log, with authNum = MD5(dict + tsid + salt). Replies "1" when stored. */
    private Object crashLog(StubServer.Req r) throws Exception {
        if ("hello".equals(r.str("actionType"))) {
            String tsid = UUID.randomUUID().toString();
            String dict = UUID.randomUUID().toString().substring(0, 8);
            handshakes.put(tsid, dict);
            return new JSONObject().put("code", "1").put("tsid", tsid).put("dict", dict);
        }
        if (!"bye".equals(r.str("actionType"))) {
            return "unknown actionType";
        }
        String tsid = null;
        for (Map.Entry<String, String> e : handshakes.entrySet()) {
            if (MD5Utils.MD5(e.getValue() + e.getKey() + HANDSHAKE_SALT).equals(r.str("authNum"))) {
                tsid = e.getKey();
            }
        }
        if (tsid == null) {
            return "auth failed";
        }
        if (r.str("dId").isEmpty() || !r.str("aTime").matches("\\d{4}-\\d{2}-\\d{2}") || !r.files.containsKey("upFile")) {
            return "dId, aTime (yyyy-MM-dd) and upFile are required";
        }
        handshakes.remove(tsid);
        JSONObject log = new JSONObject();
        for (String key : new String[]{"dId", "dType", "aVersion", "aProduct", "aTime"}) {
            log.put(key, r.str(key));
        }
        crashLogs.add(log.put("log", new String(r.files.get("upFile"), StandardCharsets.UTF_8)));
        return "1";
    }

    // ---------------------------------------------------------------- helpers

    /** An alias starts at version 1, as the app's message version does (UserDataManager.getMessageVersion). */
    private int msgVersion(String alias) {
        Integer v = msgVersions.get(alias);
        return v == null ? 1 : v;
    }

    /** Raises the alias's message version and stamps the message with it. */
    private void touch(String alias, JSONObject m) throws Exception {
        msgVersions.put(alias, msgVersion(alias) + 1);
        m.put("version", msgVersion(alias));
    }

    private static JSONObject find(List<JSONObject> list, String msgId, String msgType) {
        for (JSONObject m : list) {
            if (m.optString("msg_id").equals(msgId) && m.optString("msg_type").equals(msgType)) {
                return m;
            }
        }
        return null;
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataRoot, name).toPath()), StandardCharsets.UTF_8);
    }
}
