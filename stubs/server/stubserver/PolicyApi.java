/* Policies: each user's stored policies, photo jobs and company-account queries (data in stubs/data/policy). */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyApi {
    /** Keys every policy carries (the app reads them all), with their defaults. */
    private static final String[] TEXT_KEYS = {"BXGSid", "Company", "Name", "Status", "SpecilType", "StartDate",
            "EndDate", "AddTime", "SecurityMoney", "BInsured", "BIDCard", "BPhone", "Applicant", "AIDCard", "APhone",
            "PolicyUrl", "remark", "CurrencyString"};
    private static final String FILES = StubServer.MAIN + "/policy/file/";
    private static final int MAX_UPLOADS_A_DAY = 3;

    private final StubServer server;
    private final File dir = new File(System.getProperty("bx.stubdata", "stubs/data"), "policy");
    /** Policies on file for a user, by the user's mobile number. */
    private final JSONObject onFile;
    /** What the staff read off known policy photos (null: unreadable), by the photo's bytes. */
    private final Map<String, Object> photoPolicies = new HashMap<>();
    /** Insurer site accounts by company and account name: {password, ready, policies}. */
    private final JSONObject siteAccounts;
    private final Map<Integer, JSONArray> policies = new HashMap<>();
    /** Each user's photo jobs (temporary policies), as readtemporarypolicy lists them, and their pictures. */
    private final Map<Integer, JSONObject> photoJobs = new HashMap<>();
    private final Map<Integer, List<String>> photoHashes = new HashMap<>();
    /** Uploaded pictures by file name (served under FILES + "up/"). */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Company queries by psId: {uid, aid, ready, count, time}; the insurer sites' verify codes by cid. */
    private final Map<String, JSONObject> queries = new LinkedHashMap<>();
    private final Map<String, String> siteCodes = new HashMap<>();
    /** E-mails sent: {to, bxgsid, url}. */
    private final List<JSONObject> mails = new ArrayList<>();
    private int nextId = 1001;

    public PolicyApi(StubServer server) throws Exception {
        this.server = server;
        onFile = new JSONObject(read("policies.json"));
        JSONObject photos = new JSONObject(read("photos.json"));
        for (Iterator<String> it = photos.keys(); it.hasNext(); ) {
            String name = it.next();
            photoPolicies.put(md5(Files.readAllBytes(new File(dir, "photos/" + name).toPath())), photos.get(name));
        }
        siteAccounts = new JSONObject(read("accounts.json"));
        server.newAccountListeners.add(this::attach);
        server.api("index.php/Policy/readPolicyInfo", this::readPolicies);
        server.api("index.php/Policy/deletePolicyInfo", this::deletePolicy);
        server.api("PolicyClaims/sign", this::claimSign);
        server.route(StubServer.MAIN + "/PolicyClaims/page", false, this::claimPage);
        server.api("index.php/FileConvert/pdfToHtml", this::pdfToHtml);
        server.api("policy/policyEmail", this::policyEmail);
        server.route(FILES, false, this::file);
        server.api("index.php/Policy/addTemporaryPolicy", this::addTemporaryPolicy);
        server.api("index.php/Policy/readtemporarypolicy", this::readTemporaryPolicy);
        server.api("index.php/Policy/deletePolicyImg", this::deletePolicyImg);
        server.api("index.php/InsuranceQuery/getSiteCode", this::getSiteCode);
        server.api("index.php/InsuranceQuery/submitUserInfo", this::submitUserInfo);
        server.api("index.php/PolicyQuery/checkInput", this::checkInput);
    }

    /** The account's policies (what readPolicyInfo answers). */
    private synchronized JSONArray policies(StubServer.Account account) {
        JSONArray list = policies.get(account.uid);
        if (list == null) {
            policies.put(account.uid, list = new JSONArray());
        }
        return list;
    }

    /** Stores a policy for the account (completing it as the app expects) and raises its version. */
    private synchronized JSONObject store(StubServer.Account account, JSONObject p) throws Exception {
        p.put("id", p.optString("id", "").isEmpty() ? String.valueOf(nextId++) : p.getString("id"));
        p.put("AddTime", p.optString("AddTime", String.valueOf(System.currentTimeMillis() / 1000)));
        for (String key : new String[]{"StartDate", "EndDate"}) {
            p.put(key, seconds(p.optString(key, "+0m")));
        }
        for (String key : TEXT_KEYS) {
            p.put(key, p.optString(key, ""));
        }
        p.put("CurrencyType", p.optString("CurrencyType", "0"));
        p.put("BType", p.optString("BType", "0"));
        p.put("AType", p.optString("AType", "0"));
        p.put("BPid", insuredId(account, p.getString("BIDCard")));
        if (p.getString("PolicyUrl").isEmpty() && !p.getString("BXGSid").isEmpty()) {
            p.put("PolicyUrl", fileUrl("pdf/" + p.getString("BXGSid") + ".pdf"));
        }
        JSONArray images = p.has("imagesUrl") ? p.getJSONArray("imagesUrl") : new JSONArray();
        JSONArray names = (JSONArray) p.remove("images");
        for (int i = 0; names != null && i < names.length(); i++) {
            images.put(fileUrl("img/" + names.getString(i)));
        }
        p.put("imagesUrl", images);
        p.put("imagesUrlThumb", p.has("imagesUrlThumb") ? p.getJSONArray("imagesUrlThumb") : images);
        p.put("SpecilInfo", p.optJSONObject("SpecilInfo") == null ? new JSONObject() : p.getJSONObject("SpecilInfo"));
        p.put("Liabilitys", p.optJSONArray("Liabilitys") == null ? new JSONArray() : p.getJSONArray("Liabilitys"));
        policies(account).put(p);
        server.bumpVersion(account, "P");
        return p;
    }

    // ---------------------------------------------------------------- endpoints

    /** A new account gets the policies on file for its mobile number. */
    private void attach(StubServer.Account account) {
        JSONArray list = onFile.optJSONArray(account.userName);
        try {
            for (int i = 0; list != null && i < list.length(); i++) {
                store(account, new JSONObject(list.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object readPolicies(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        return StubServer.ok(policies(a)).put("Version", a.versions.get("P"));
    }

    private Object deletePolicy(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONArray list = policies(a);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(r.str("TableId"))) {
                list.remove(i);
                return StubServer.ok(null).put("Version", server.bumpVersion(a, "P"));
            }
        }
        return StubServer.fail(50001, "保单不存在");
    }

    /** The insurer's claim page for one of the user's policies. */
    private Object claimSign(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONObject p = find(policies(a), "id", r.str("id"));
        if (p == null || !p.getString("BXGSid").equals(r.str("BXGSid"))) {
            return StubServer.fail(50001, "保单不存在");
        }
        String url = server.url() + "/" + StubServer.MAIN + "/PolicyClaims/page?uid=" + a.uid + "&id=" + p.getString("id");
        return StubServer.ok(new JSONObject().put("url", url));
    }

    private Object claimPage(StubServer.Req r) throws Exception {
        StubServer.Account a = server.account(r.params.optInt("uid"));
        JSONObject p = a == null ? null : find(policies(a), "id", r.str("id"));
        return p == null ? null : page("保险理赔", p.getString("Company") + " " + p.getString("Name")
                + "<br>保单号：" + p.getString("BXGSid") + "<br>被保人：" + p.getString("BInsured"));
    }

    /** Converts a policy PDF this server serves into an HTML page; the reply carries htmlUrl. */
    private Object pdfToHtml(StubServer.Req r) throws Exception {
        JSONObject p = byPdf(r.str("pdfUrl"));
        if (p == null) {
            return StubServer.fail(50002, "文件不存在");
        }
        return StubServer.ok(null).put("htmlUrl", fileUrl("html/" + p.getString("BXGSid") + ".html"));
    }

    private Object policyEmail(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (!Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", r.str("email"))) {
            return StubServer.fail(50003, "邮箱地址不正确");
        }
        JSONObject p = find(policies(a), "PolicyUrl", r.str("url"));
        if (p == null || !p.getString("BXGSid").equals(r.str("bxgsid"))) {
            return StubServer.fail(50001, "保单不存在");
        }
        mails.add(new JSONObject().put("to", r.str("email")).put("bxgsid", r.str("bxgsid")).put("url", r.str("url")));
        return StubServer.ok(null);
    }

    /** Policy photos (multipart, uploadImg=true: one photo job) or a policy typed in by hand (its fields). */
    private Object addTemporaryPolicy(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (!"true".equals(r.str("uploadImg"))) {
            for (String key : new String[]{"Company", "BXGSid", "Name", "BInsured", "BIDCard"}) {
                if (r.str(key).isEmpty()) {
                    return StubServer.fail(50007, "保单信息不完整");
                }
            }
            if (find(policies(a), "BXGSid", r.str("BXGSid")) != null) {
                return StubServer.fail(50006, "保单重复");
            }
            JSONObject p = new JSONObject().put("Status", "-3").put("SpecilType", "0").put("StartDate", "").put("EndDate", "");
            for (String key : new String[]{"Company", "BXGSid", "Name", "BInsured", "BIDCard", "SecurityMoney"}) {
                p.put(key, r.str(key));
            }
            return StubServer.ok(store(a, p)).put("Version", a.versions.get("P"));
        }
        if (r.files.isEmpty()) {
            return StubServer.fail(50008, "没有上传图片");
        }
        JSONObject jobs = photoJobs(a);
        List<String> hashes = photoHashes.get(a.uid);
        List<String> pictures = new ArrayList<>();
        for (byte[] picture : r.files.values()) {
            if (hashes.contains(md5(picture))) {
                return StubServer.fail(50010, "重复上传");
            }
        }
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int uploadsToday = 0;
        for (Iterator<String> it = jobs.keys(); it.hasNext(); ) {
            uploadsToday += jobs.getJSONObject(it.next()).getLong("AddTime") >= today ? 1 : 0;
        }
        if (uploadsToday >= MAX_UPLOADS_A_DAY) {
            return StubServer.fail(50009, "超出今日上传次数");
        }
        Object read = photoPolicies.get(md5(r.files.values().iterator().next()));
        if (read instanceof JSONObject && find(policies(a), "BXGSid", ((JSONObject) read).getString("BXGSid")) != null) {
            return StubServer.fail(50006, "保单重复");
        }
        int id = nextId++;
        for (byte[] picture : r.files.values()) {
            String name = id + "-" + pictures.size() + ".jpg";
            uploads.put(name, picture);
            pictures.add(fileUrl("up/" + name));
            hashes.add(md5(picture));
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject job = new JSONObject().put("id", id).put("UPid", "").put("big", pictures.get(0))
                .put("AddTime", now).put("ProcessTime", JSONObject.NULL).put("surviveStatus", 1);
        if (read instanceof JSONObject) {
            JSONObject p = new JSONObject(read.toString()).put("imagesUrl", new JSONArray(pictures));
            job.put("UPid", store(a, p).getString("id")).put("ProcessTime", now).put("surviveStatus", 2);
        } else if (read != null) {
            job.put("ProcessTime", now).put("surviveStatus", 3);
        }
        jobs.put(pictures.get(0), job);
        return StubServer.ok(null).put("Version", a.versions.get("P"));
    }

    /** Uploads one photo for the account as the app's photo page does (for tests). */
    public void addPhoto(StubServer.Account a, byte[] picture) throws Exception {
        StubServer.Req r = new StubServer.Req();
        r.params.put("Uid", a.uid).put("sKey", a.sKey).put("uploadImg", "true");
        r.files.put("uploadimage[]", picture);
        synchronized (server) {
            addTemporaryPolicy(r);
        }
    }

    /** The account's photo jobs, keyed by their first picture's URL (for tests). */
    public JSONObject photos(StubServer.Account a) throws Exception {
        synchronized (server) {
            return new JSONObject(photoJobs(a).toString());
        }
    }

    private Object readTemporaryPolicy(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        return StubServer.ok(photoJobs(a)).put("Version", a.versions.get("P"));
    }

    private Object deletePolicyImg(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONObject jobs = photoJobs(a);
        for (Iterator<String> it = jobs.keys(); it.hasNext(); ) {
            if (String.valueOf(jobs.getJSONObject(it.next()).get("id")).equals(r.str("id"))) {
                it.remove();
                return StubServer.ok(null);
            }
        }
        return StubServer.fail(50001, "图片不存在");
    }

    /** The insurer site's verify code for the account the user is about to enter: {cid, image}. */
    private Object getSiteCode(StubServer.Req r) throws Exception {
        if (server.session(r) == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (!siteAccounts.has(r.str("companyName"))) {
            return StubServer.fail(50011, "暂不支持该公司");
        }
        String cid = String.valueOf(nextId++);
        siteCodes.put(cid, String.valueOf(1000 + (cid.hashCode() * 7919 & 0x7fffffff) % 9000));
        return StubServer.ok(new JSONObject().put("cid", cid).put("image", fileUrl("code/" + cid + ".png")));
    }

    /**
     * Logs in to the insurer's site with the account the user entered and starts fetching its
     * policies; answers psId (the query) and aid (the account). A site that is ready hands its
     * policies over at once; the others stay in progress.
     */
    private Object submitUserInfo(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (!r.str("verifyCode").equals(siteCodes.remove(r.str("cid")))) {
            return StubServer.fail(50013, "验证码错误");
        }
        JSONObject site = siteAccounts.optJSONObject(r.str("companyName"));
        JSONObject account = site == null ? null : site.optJSONObject(r.str("username"));
        if (account == null || !account.getString("password").equals(r.str("password"))) {
            return StubServer.fail(50012, "账号或密码错误");
        }
        String psId = "ps" + nextId++;
        String aid = r.str("aid").isEmpty() ? "a" + a.uid + "_" + nextId++ : r.str("aid");
        JSONObject query = new JSONObject().put("uid", a.uid).put("aid", aid).put("ready", account.getBoolean("ready"));
        if (query.getBoolean("ready")) {
            JSONArray found = account.getJSONArray("policies");
            for (int i = 0; i < found.length(); i++) {
                store(a, new JSONObject(found.getJSONObject(i).toString()).put("id", "qr_" + nextId++));
            }
            query.put("count", found.length()).put("time", System.currentTimeMillis() / 1000);
        }
        queries.put(psId, query);
        return new JSONObject().put("status", 1).put("msg", "成功").put("psId", psId).put("aid", aid);
    }

    /** States of the user's company queries: 50005 while the insurer's site is still working. */
    private Object checkInput(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONArray asked = r.params.optJSONArray("psId");
        JSONArray states = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject q = queries.get(asked.getString(i));
            if (q != null && q.getInt("uid") == a.uid) {
                states.put(q.getBoolean("ready") ? new JSONObject().put("psId", asked.getString(i)).put("status", 1)
                        .put("count", String.valueOf(q.getInt("count"))).put("time", String.valueOf(q.getLong("time")))
                        : new JSONObject().put("psId", asked.getString(i)).put("status", 50005));
            }
        }
        return StubServer.ok(states);
    }

    /** img/<data file>, up/<upload>, code/<cid>.png (the code as text), pdf/<BXGSid>.pdf, html/<BXGSid>.html. */
    private Object file(StubServer.Req r) throws Exception {
        String name = r.path.substring(FILES.length() - StubServer.MAIN.length() - 1);
        if (name.startsWith("img/")) {
            File f = new File(dir, name);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } else if (name.startsWith("up/")) {
            return uploads.get(name.substring(3));
        } else if (name.startsWith("code/")) {
            String code = siteCodes.get(name.substring(5).replace(".png", ""));
            return code == null ? null : code.getBytes(StandardCharsets.UTF_8);
        }
        JSONObject p = byPdf(fileUrl("pdf/" + name.replaceAll("^(pdf|html)/|\\.(pdf|html)$", "") + ".pdf"));
        if (p == null) {
            return null;
        }
        String text = p.getString("Company") + " " + p.getString("Name") + "<br>保单号：" + p.getString("BXGSid")
                + "<br>被保人：" + p.getString("BInsured") + "<br>保额：" + p.getString("SecurityMoney");
        return name.startsWith("pdf/") ? ("%PDF-1.4\n% " + text + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8) : page("电子保单", text);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject photoJobs(StubServer.Account account) {
        if (!photoJobs.containsKey(account.uid)) {
            photoJobs.put(account.uid, new JSONObject());
            photoHashes.put(account.uid, new ArrayList<String>());
        }
        return photoJobs.get(account.uid);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JSONObject byPdf(String pdfUrl) throws Exception {
        for (JSONArray list : policies.values()) {
            JSONObject p = find(list, "PolicyUrl", pdfUrl);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The same insured (ID card) keeps one BPid within a user's policies. */
    private int insuredId(StubServer.Account account, String idCard) throws Exception {
        JSONArray list = policies(account);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("BIDCard").equals(idCard)) {
                return list.getJSONObject(i).getInt("BPid");
            }
        }
        return account.uid * 100 + list.length() + 1;
    }

    String fileUrl(String name) {
        return server.url() + "/" + FILES + name;
    }

    /** "yyyy-MM-dd", or "+Nm"/"-Nm" (first day of the month N months from now), as epoch seconds; seconds stay. */
    private static String seconds(String date) {
        LocalDate day;
        if (date.matches("[+-]\\d+m")) {
            day = LocalDate.now().withDayOfMonth(1).plusMonths(Integer.parseInt(date.substring(0, date.length() - 1)));
        } else if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            day = LocalDate.parse(date);
        } else {
            return date;
        }
        return String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
