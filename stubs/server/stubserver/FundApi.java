// Housing-fund and medical-insurance card endpoints; the city sites and their accounts come from stubs/data/fund/accounts.json.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundApi {

    /** fund or medical: the cities' sites and accounts (data file), the accounts users bound, the status codes. */
    private static class Kind {
        final JSONObject sites;
        final JSONArray accounts;
        final String version;
        final String idKey;
        final int base;
        final int needCode;
        final int wrongCode;
        final int passwordChanged;
        final int passwordWrong;
        final Map<Integer, List<Bound>> bound = new HashMap<>();

        Kind(JSONObject data, String version, String idKey, int base, int... codes) throws Exception {
            this.sites = data.getJSONObject("sites");
            this.accounts = data.getJSONArray("accounts");
            this.version = version;
            this.idKey = idKey;
            this.base = base;
            needCode = codes[0];
            wrongCode = codes[1];
            passwordChanged = codes[2];
            passwordWrong = codes[3];
        }

        boolean isFund() {
            return "F".equals(version);
        }
    }

    /** An account a user bound: its data-file entry, the password given for it and the record the app gets. */
    private static class Bound {
        final JSONObject entry;
        String password;
        final JSONObject record;

        Bound(JSONObject entry, String password, JSONObject record) {
            this.entry = entry;
            this.password = password;
            this.record = record;
        }
    }

    private final StubServer server;
    private final File dataRoot = new File(System.getProperty("bx.stubdata", "stubs/data"), "fund");
    private final Kind fund;
    private final Kind medical;
    /** Picture codes handed out, by cid; each can be used once. */
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 1;

    public FundApi(StubServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataRoot, "accounts.json").toPath()),
                StandardCharsets.UTF_8));
        fund = new Kind(data.getJSONObject("fund"), "F", "Gid", 30000, 30013, 30014, 30017, 30017);
        medical = new Kind(data.getJSONObject("medical"), "M", "Mid", 20000, 20015, 20017, 20014, 20016);
        for (final Kind k : new Kind[]{fund, medical}) {
            String area = k.isFund() ? "fund/" : "medical/";
            server.api(area + "add", r -> add(k, r));
            server.api(area + "getInfoNoLogin", r -> query(k, r));
            server.api(area + "refresh", r -> refresh(k, r));
            server.api(area + "delete", r -> delete(k, r));
            server.api(area + "familyDetail", r -> familyDetail(k, r));
        }
        server.api("fund/getConsume", this::getConsume);
        server.api("medical/editName", this::editName);
        server.api("util/webImageUrl", this::imageUrl);
        server.route(StubServer.MAIN + "/util/captcha/", false, this::picture);
    }

    // ---------------------------------------------------------------- endpoints

    /** Binds the account the user signs in to on the city's site (H5 form: account, password [, verifyCode, cid]). */
    private Object add(Kind k, StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONObject found = new JSONObject();
        JSONObject error = signIn(k, r, found);
        if (error != null) {
            return error;
        }
        JSONObject entry = found.getJSONObject("entry");
        List<Bound> list = bound(k, a);
        for (Bound b : list) {
            if (b.entry == entry) {
                return fail(k.base + 11, "该账号已绑定");
            }
        }
        Bound b = new Bound(entry, r.str("password"), record(k, entry, a.uid));
        list.add(b);
        return StubServer.ok(b.record).put("Version", server.bumpVersion(a, k.version));
    }

    /** Looks the account up on the city's site without binding it. */
    private Object query(Kind k, StubServer.Req r) throws Exception {
        JSONObject found = new JSONObject();
        JSONObject error = signIn(k, r, found);
        if (error != null) {
            return error;
        }
        JSONObject data = record(k, found.getJSONObject("entry"), 0);
        for (String list : new String[]{"ChargeList", "ConsumeList", "supplementChargeList", k.idKey, "Uid"}) {
            data.remove(list);
        }
        return StubServer.ok(data.put("remainSum", data.optString("RemainSum")));
    }

    /** Reads the bound account from the site again (its password may have changed there since). */
    private Object refresh(Kind k, StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        Bound b = a == null ? null : find(k, a, r.params.optInt(k.idKey));
        if (b == null) {
            return a == null ? StubServer.fail(StubServer.NO_SESSION, "用户未登录") : fail(k.base + 20, "账号不存在");
        }
        JSONObject error = siteLogin(k, b, r);
        if (error != null) {
            return error;
        }
        JSONObject fresh = record(k, b.entry, a.uid);
        for (Iterator<String> it = fresh.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals(k.idKey) && !key.equals("AddTime") && !key.equals("Name")) {
                b.record.put(key, fresh.get(key));
            }
        }
        return StubServer.ok(b.record).put("Version", server.bumpVersion(a, k.version));
    }

    /** One older year of deposits (optype 1) or repayments (optype 2): the latest year up to the one asked for. */
    private Object getConsume(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        Bound b = a == null ? null : find(fund, a, r.params.optInt("Gid"));
        if (b == null) {
            return a == null ? StubServer.fail(StubServer.NO_SESSION, "用户未登录") : fail(fund.base + 20, "账号不存在");
        }
        JSONObject error = siteLogin(fund, b, r);
        if (error != null) {
            return error;
        }
        int year = r.params.optInt("year");
        JSONObject years = b.entry.getJSONObject("record")
                .optJSONObject("1".equals(r.str("optype")) ? "ChargeList" : "ConsumeList");
        int found = 0;
        for (Iterator<String> it = years == null ? new ArrayList<String>().iterator() : years.keys(); it.hasNext(); ) {
            int y = Integer.parseInt(it.next());
            if (y <= year && y > found) {
                found = y;
            }
        }
        JSONObject page = new JSONObject().put("year", found > 0 ? found : year)
                .put("data", found > 0 ? years.getJSONArray("" + found) : new JSONArray());
        return StubServer.ok(page).put("Version", a.versions.get("F"));
    }

    private Object delete(Kind k, StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        Bound b = a == null ? null : find(k, a, r.params.optInt(k.idKey));
        if (b == null) {
            return a == null ? StubServer.fail(StubServer.NO_SESSION, "用户未登录") : fail(k.base + 20, "账号不存在");
        }
        bound(k, a).remove(b);
        return StubServer.ok(new JSONObject()).put("Version", server.bumpVersion(a, k.version));
    }

    private Object editName(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        Bound b = a == null ? null : find(medical, a, r.params.optInt("Mid"));
        if (b == null) {
            return a == null ? StubServer.fail(StubServer.NO_SESSION, "用户未登录") : fail(medical.base + 20, "账号不存在");
        }
        if (r.str("Name").trim().isEmpty()) {
            return fail(medical.base + 30, "名称不能为空");
        }
        b.record.put("Name", r.str("Name"));
        return StubServer.ok(new JSONObject()).put("Version", server.bumpVersion(a, medical.version));
    }

    private Object familyDetail(Kind k, StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONArray records = new JSONArray();
        for (Bound b : bound(k, a)) {
            records.put(b.record);
        }
        return StubServer.ok(records).put("Version", a.versions.get(k.version));
    }

    /** A picture code of the city's site (cType 1 fund, 2 medical); data.status 200 when the site has one. */
    private Object imageUrl(StubServer.Req r) throws Exception {
        Kind k = "2".equals(r.str("cType")) ? medical : fund;
        JSONObject site = k.sites.optJSONObject(r.str("City"));
        if (site == null || site.optString("pictureCode").isEmpty()) {
            return StubServer.ok(new JSONObject().put("status", 404));
        }
        String cid = newCode(site);
        return StubServer.ok(new JSONObject().put("status", 200).put("url", pictureUrl(cid)).put("cid", cid));
    }

    private Object picture(StubServer.Req r) throws Exception {
        String code = codes.get(r.path.replaceAll(".*/", "").replaceAll("\\.png$", ""));
        File file = new File(dataRoot, code + ".png");
        return code != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---------------------------------------------------------------- the city's site

    /** Signs in to the site with the form's account and password; puts the data-file entry under "entry". */
    private JSONObject signIn(Kind k, StubServer.Req r, JSONObject found) throws Exception {
        String city = r.str("City");
        JSONObject site = k.sites.optJSONObject(city);
        if (site == null) {
            return fail(k.base + 10, "该城市暂不支持");
        }
        JSONObject error = checkCode(k, city, r);
        if (error != null) {
            return error;
        }
        for (int i = 0; i < k.accounts.length(); i++) {
            JSONObject entry = k.accounts.getJSONObject(i);
            JSONObject record = entry.getJSONObject("record");
            String account = r.str("account");
            if (entry.getString("City").equals(city) && !account.isEmpty()
                    && (account.equals(record.optString(k.isFund() ? "FundID" : "MedicalID"))
                    || account.equals(record.optString("IDCard")))
                    && entry.getString("password").equals(r.str("password"))) {
                found.put("entry", entry);
                return null;
            }
        }
        return fail(k.base + 12, "账号或密码错误");
    }

    /**
     * Signs in again with what was bound: the picture code when the site asks for one, then the stored password,
     * which fails once the holder changed it on the site (passwordChangedTo) until the request carries the new one.
     */
    private JSONObject siteLogin(Kind k, Bound b, StubServer.Req r) throws Exception {
        JSONObject error = checkCode(k, b.entry.getString("City"), r);
        if (error != null) {
            return error;
        }
        String current = b.entry.optString("passwordChangedTo", b.entry.getString("password"));
        if (!current.equals(b.password)) {
            if (r.str("password").isEmpty()) {
                return verifyFail(k, k.passwordChanged, "密码已修改", b.entry.getString("City"));
            }
            if (!current.equals(r.str("password"))) {
                return verifyFail(k, k.passwordWrong, "密码错误", b.entry.getString("City"));
            }
            b.password = current;
        }
        return null;
    }

    private JSONObject checkCode(Kind k, String city, StubServer.Req r) throws Exception {
        if (k.sites.getJSONObject(city).optString("pictureCode").isEmpty()) {
            return null;
        }
        if (r.str("verifyCode").isEmpty()) {
            return verifyFail(k, k.needCode, "请输入验证码", city);
        }
        String expected = codes.remove(r.str("cid"));
        if (expected == null || !expected.equalsIgnoreCase(r.str("verifyCode").trim())) {
            return verifyFail(k, k.wrongCode, "验证码错误", city);
        }
        return null;
    }

    /** A failure that asks for a picture code: a new picture's url and cid, at the top and in data. */
    private JSONObject verifyFail(Kind k, int status, String msg, String city) throws Exception {
        JSONObject site = k.sites.optJSONObject(city);
        String cid = site == null ? "" : newCode(site);
        String url = cid.isEmpty() ? "" : pictureUrl(cid);
        return StubServer.fail(status, msg).put("url", url).put("cid", cid)
                .put("data", new JSONObject().put("status", status).put("url", url).put("cid", cid));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject fail(int status, String msg) throws Exception {
        return StubServer.fail(status, msg).put("data", new JSONObject().put("status", status));
    }

    private String newCode(JSONObject site) {
        String cid = UUID.randomUUID().toString().replace("-", "");
        codes.put(cid, site.optString("pictureCode"));
        return cid;
    }

    private String pictureUrl(String cid) {
        return server.url() + "/" + StubServer.MAIN + "/util/captcha/" + cid + ".png";
    }

    private List<Bound> bound(Kind k, StubServer.Account a) {
        if (!k.bound.containsKey(a.uid)) {
            k.bound.put(a.uid, new ArrayList<Bound>());
        }
        return k.bound.get(a.uid);
    }

    private Bound find(Kind k, StubServer.Account a, int id) {
        for (Bound b : bound(k, a)) {
            if (b.record.optInt(k.idKey) == id) {
                return b;
            }
        }
        return null;
    }

    /** The record the app keeps: the site's data, with the deposit and repayment lists of the last two years only. */
    private JSONObject record(Kind k, JSONObject entry, int uid) throws Exception {
        JSONObject record = new JSONObject(entry.getJSONObject("record").toString());
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        record.put(k.idKey, nextId++).put("Uid", uid).put("City", entry.getString("City"))
                .put("AddTime", now).put("UpdateTime", now);
        for (String list : k.isFund() ? new String[]{"ChargeList", "ConsumeList"} : new String[0]) {
            JSONObject years = record.optJSONObject(list);
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = years == null ? keys.iterator() : years.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            keys.sort(null);
            for (int i = 0; i < keys.size() - 2; i++) {
                years.remove(keys.get(i));
            }
        }
        return record;
    }
}
