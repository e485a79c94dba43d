// Stand-in endpoints for the insured contacts (Insured/*), the user's brokers with their policy
// authorizations (broker/*, Broker/*) and the card wallet (index.php/card/*).
package stubserver;

import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.Req;

public class ContactsApi {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int PAGE_SIZE = 3;

    private final StubServer server;
    /** The brokers registered with the backend (stubs/data/contacts/brokers.json), found by Mobile. */
    private final JSONArray registry;
    /** The kinds of card by Cid (stubs/data/contacts/cards.json). */
    private final JSONObject cardKinds;
    /** "uid/Aid" -> {all: boolean, policies: [policyId]}. */
    private final Map<String, JSONObject> auths = new HashMap<>();
    private int nextId = 1;

    public ContactsApi(StubServer server) throws Exception {
        this.server = server;
        File dir = new File(System.getProperty("bx.stubdata", "stubs/data"), "contacts");
        registry = new JSONArray(read(new File(dir, "brokers.json")));
        cardKinds = new JSONObject(read(new File(dir, "cards.json")));

        server.api("Insured/addInsured", this::addInsured);
        server.api("index.php/Insured/modifyInsured", this::modifyInsured);
        server.api("index.php/Insured/deleteInsured", this::deleteInsured);

        server.api("broker/getInfo", this::getInfo);
        server.api("broker/getBrokerInfoByMobile", this::brokerByMobile);
        server.api("Broker/addBroker", this::addBroker);
        server.api("Broker/recommendList", this::recommendList);
        server.api("Broker/noticeAfterView", this::noticeAfterView);
        server.api("Broker/getPolicyAuth", this::getPolicyAuth);
        server.api("Broker/policyAuthorization", this::policyAuthorization);
        server.api("Broker/setPolicyAuth", this::setPolicyAuth);
        server.api("Broker/setDefaultBroker", this::setDefaultBroker);
        server.api("broker/del", this::deleteBroker);

        server.api("index.php/card/query", this::queryCards);
        server.api("index.php/card/used", this::useCard);
        server.api("index.php/card/del", this::deleteCard);
    }

    // ---------------------------------------------------------------- contacts

    private Object addInsured(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        String name = r.str("Name");
        String phone = r.str("Phone");
        String idCard = r.str("IDCard");
        if (name.isEmpty() || !MOBILE.matcher(phone).matches() || !IDCardUtils.validateCard(idCard)) {
            return StubServer.fail(10301, "姓名、手机号或身份证不正确");
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject contact = new JSONObject().put("id", String.valueOf(nextId++)).put("Uid", String.valueOf(a.uid))
                .put("Name", name).put("Phone", phone).put("cardType", r.str("cardType"))
                .put("AddTime", now).put("UpdateTime", now);
        setIdCard(contact, idCard);
        a.contacts.put(contact);
        return StubServer.ok(contact).put("Version", server.bumpVersion(a, "I"));
    }

    /** filedName is Name, Phone or IDCard; the value gets the same checks as when adding. */
    private Object modifyInsured(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject contact = find(a.contacts, "id", r.str("id"));
        String field = r.str("filedName");
        String value = r.str("filedValue");
        if (contact == null) {
            return StubServer.fail(10302, "联系人不存在");
        }
        boolean valid = field.equals("Name") ? !value.isEmpty()
                : field.equals("Phone") ? MOBILE.matcher(value).matches()
                : field.equals("IDCard") && IDCardUtils.validateCard(value);
        if (!valid) {
            return StubServer.fail(10303, "修改的内容不正确");
        }
        if (field.equals("IDCard")) {
            setIdCard(contact, value);
        } else {
            contact.put(field, value);
        }
        contact.put("UpdateTime", String.valueOf(System.currentTimeMillis() / 1000));
        return done().put("Version", server.bumpVersion(a, "I"));
    }

    private Object deleteInsured(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        if (remove(a.contacts, "id", r.str("id")) == null) {
            return StubServer.fail(10302, "联系人不存在");
        }
        return done().put("Version", server.bumpVersion(a, "I"));
    }

    /** Birth date and sex come from the ID card, as the app's avatars expect. */
    private static void setIdCard(JSONObject contact, String idCard) throws Exception {
        contact.put("IDCard", idCard).put("BirthDate", IDCardUtils.getBirthByIdCard(idCard))
                .put("sex", IDCardUtils.getGenderByIdCard(idCard));
    }

    // ---------------------------------------------------------------- brokers

    private Object getInfo(Req r) throws Exception {
        Account a = server.session(r);
        return a == null ? noSession() : StubServer.ok(a.brokers);
    }

    /** 1002: no broker with this mobile is registered. */
    private Object brokerByMobile(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject broker = find(registry, "Mobile", r.str("mobile"));
        return broker == null ? StubServer.fail(1002, "该手机号未注册代理人") : StubServer.ok(published(broker));
    }

    /**
     * A registered broker is added as registered; any other mobile as an uncertified broker with
     * the name given. The first broker is the default one. Adding a mobile again answers the
     * broker already added.
     */
    private Object addBroker(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        String name = r.str("brokerName");
        String mobile = r.str("brokerPhone");
        if (!MOBILE.matcher(mobile).matches()) {
            return StubServer.fail(20001, "手机号格式错误");
        }
        JSONObject broker = find(a.brokers, "Mobile", mobile);
        if (broker == null) {
            JSONObject registered = find(registry, "Mobile", mobile);
            broker = registered != null ? published(registered)
                    : new JSONObject().put("Aid", String.valueOf(20000 + nextId++)).put("CName", name)
                    .put("Mobile", mobile).put("showTel", mobile).put("revise", "3").put("vip", "0").put("rank", 0);
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            broker.put("Uid", String.valueOf(a.uid)).put("addTime", now).put("updateTime", now)
                    .put("defaultBroker", a.brokers.length() == 0 ? "1" : "0");
            a.brokers.put(broker);
        }
        return StubServer.ok(broker);
    }

    /** Pages of three recommended brokers, currentPage starting at 1; past the end an empty page. */
    private Object recommendList(Req r) throws Exception {
        if (server.session(r) == null) {
            return noSession();
        }
        JSONArray recommended = new JSONArray();
        for (int i = 0; i < registry.length(); i++) {
            if (registry.getJSONObject(i).optBoolean("recommend")) {
                recommended.put(published(registry.getJSONObject(i)));
            }
        }
        JSONArray page = new JSONArray();
        int from = (Math.max(1, r.params.optInt("currentPage", 1)) - 1) * PAGE_SIZE;
        for (int i = from; i < from + PAGE_SIZE && i < recommended.length(); i++) {
            page.put(recommended.get(i));
        }
        return StubServer.ok(page);
    }

    private Object noticeAfterView(Req r) throws Exception {
        if (server.session(r) == null) {
            return noSession();
        }
        return find(registry, "Aid", r.str("Aid")) == null
                ? StubServer.fail(30001, "代理人不存在") : done();
    }

    /** data holds {authType "0", authName "0"} when all policies are open; policyInfo the others. */
    private Object getPolicyAuth(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject auth = auth(a, r.str("Aid"));
        if (auth == null) {
            return StubServer.fail(30001, "代理人不存在");
        }
        JSONArray data = new JSONArray();
        if (auth.getBoolean("all")) {
            data.put(new JSONObject().put("authType", "0").put("authName", "0"));
        }
        JSONArray policyInfo = new JSONArray();
        JSONArray policies = auth.getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            policyInfo.put(new JSONObject().put("policyId", policies.getString(i)));
        }
        return StubServer.ok(data).put("policyInfo", policyInfo);
    }

    /** policyIds (a JSON array, or its text) are added or removed as order ADD / DELETE says. */
    private Object policyAuthorization(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject auth = auth(a, r.str("Aid"));
        String order = r.str("order");
        if (auth == null) {
            return StubServer.fail(30001, "代理人不存在");
        }
        if (!order.equals("ADD") && !order.equals("DELETE")) {
            return StubServer.fail(30002, "授权操作不正确");
        }
        Object ids = r.params.opt("policyIds");
        JSONArray policyIds = ids instanceof JSONArray ? (JSONArray) ids : new JSONArray(String.valueOf(ids));
        JSONArray policies = auth.getJSONArray("policies");
        for (int i = 0; i < policyIds.length(); i++) {
            String id = policyIds.getString(i);
            remove(policies, id);
            if (order.equals("ADD")) {
                policies.put(id);
            }
        }
        return done();
    }

    private Object setPolicyAuth(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject auth = auth(a, r.str("Aid"));
        String order = r.str("order");
        if (auth == null) {
            return StubServer.fail(30001, "代理人不存在");
        }
        if (!r.str("authType").equals("0") || (!order.equals("ADD") && !order.equals("DELETE"))) {
            return StubServer.fail(30002, "授权操作不正确");
        }
        auth.put("all", order.equals("ADD"));
        return done();
    }

    private Object setDefaultBroker(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        if (find(a.brokers, "Aid", r.str("Aid")) == null) {
            return StubServer.fail(30001, "代理人不存在");
        }
        for (int i = 0; i < a.brokers.length(); i++) {
            JSONObject broker = a.brokers.getJSONObject(i);
            broker.put("defaultBroker", broker.getString("Aid").equals(r.str("Aid")) ? "1" : "0");
        }
        return done();
    }

    /** When the default broker goes, the first one left becomes the default. */
    private Object deleteBroker(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject broker = remove(a.brokers, "Aid", r.str("Aid"));
        if (broker == null) {
            return StubServer.fail(30001, "代理人不存在");
        }
        auths.remove(a.uid + "/" + r.str("Aid"));
        if (broker.optString("defaultBroker").equals("1") && a.brokers.length() > 0) {
            a.brokers.getJSONObject(0).put("defaultBroker", "1");
        }
        return done();
    }

    /** The authorizations of one of the user's brokers, or null when the user has no such broker. */
    private JSONObject auth(Account a, String aid) throws Exception {
        if (find(a.brokers, "Aid", aid) == null) {
            return null;
        }
        String key = a.uid + "/" + aid;
        if (!auths.containsKey(key)) {
            auths.put(key, new JSONObject().put("all", false).put("policies", new JSONArray()));
        }
        return auths.get(key);
    }

    /** A registry entry as the app sees it (without the registry's own flags). */
    private static JSONObject published(JSONObject registered) throws Exception {
        JSONObject broker = new JSONObject(registered.toString());
        broker.remove("recommend");
        return broker;
    }

    // ---------------------------------------------------------------- cards

    /**
     * Every card of the user (version is lowercase here): status0 used, status2 past its EndDate,
     * status1 the others, including those whose StartDate has not come yet. A card given as
     * {Cid, StartDate, EndDate} gets its tableid and receive time here.
     */
    private Object queryCards(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        JSONObject data = new JSONObject().put("status0", new JSONArray()).put("status1", new JSONArray())
                .put("status2", new JSONArray());
        String today = today();
        for (int i = 0; i < a.cards.length(); i++) {
            JSONObject card = a.cards.getJSONObject(i);
            if (!card.has("tableid")) {
                card.put("tableid", String.valueOf(nextId++)).put("ReceiveTime", String.valueOf(System.currentTimeMillis() / 1000 + i));
            }
            String status = card.optBoolean("used") ? "0" : card.getString("EndDate").compareTo(today) < 0 ? "2" : "1";
            JSONObject shown = new JSONObject(cardKinds.getJSONObject(card.getString("Cid")).toString());
            shown.remove("useUrl");
            for (String key : new String[]{"tableid", "Cid", "StartDate", "EndDate", "ReceiveTime"}) {
                shown.put(key, card.getString(key));
            }
            data.getJSONArray("status" + status).put(shown.put("Status", status));
        }
        return StubServer.ok(data).put("version", a.versions.get("C"));
    }

    /** Uses the user's first card of kind Cid (product Pid) that is valid today; answers its page. */
    private Object useCard(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        String today = today();
        for (int i = 0; i < a.cards.length(); i++) {
            JSONObject card = a.cards.getJSONObject(i);
            JSONObject kind = cardKinds.getJSONObject(card.getString("Cid"));
            if (card.getString("Cid").equals(r.str("Cid")) && kind.getString("Pid").equals(r.str("Pid"))
                    && !card.optBoolean("used") && card.getString("StartDate").compareTo(today) <= 0
                    && card.getString("EndDate").compareTo(today) >= 0) {
                card.put("used", true);
                server.bumpVersion(a, "C");
                return done().put("url", kind.getString("useUrl") + "?tableid=" + card.optString("tableid"));
            }
        }
        return StubServer.fail(40001, "没有可用的保险券");
    }

    private Object deleteCard(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return noSession();
        }
        if (remove(a.cards, "tableid", r.str("tableid")) == null) {
            return StubServer.fail(40002, "保险券不存在");
        }
        return done().put("version", server.bumpVersion(a, "C"));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject done() throws Exception {
        return new JSONObject().put("status", 1).put("msg", "成功");
    }

    private static Object noSession() throws Exception {
        return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** Removes and returns the first object whose key has this value, or null. */
    private static JSONObject remove(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return (JSONObject) array.remove(i);
            }
        }
        return null;
    }

    private static void remove(JSONArray strings, String value) throws Exception {
        for (int i = strings.length() - 1; i >= 0; i--) {
            if (strings.getString(i).equals(value)) {
                strings.remove(i);
            }
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
