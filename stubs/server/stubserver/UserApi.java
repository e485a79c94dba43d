// Stand-in server, user area: logins, SMS and picture codes, register, profile, bind phone, avatar, feedback.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.Req;

public class UserApi {
    /** Wrong passwords after which user/login wants the picture code. */
    public static final int FREE_FAILURES = 3;
    /** SMS sends per phone and day; every send after the first wants the picture code. */
    public static final int SMS_PER_DAY = 3;
    /** The hosts the app loads picture codes from (DaiDaiFragment, RegisterFirstStep, ImageUtils). */
    private static final String[] IMAGE_HOSTS = {"www.policy-helper.example", "www.insure-app.example",
            "www.insurance-service.example"};
    /** 3x5 dot patterns of the digits 0-9, row by row. */
    private static final int[] DIGITS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111,
            075757, 075717};

    private final StubServer server;
    private final Random random = new Random();
    /** "phone/action" -> the last SMS code sent. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** "phone/day" -> SMS codes sent. */
    private final Map<String, Integer> smsSent = new HashMap<>();
    /** username -> the code of the last picture served for it. */
    private final Map<String, String> pictureCodes = new HashMap<>();
    /** username -> wrong passwords since the last login. */
    private final Map<String, Integer> failures = new HashMap<>();
    /** uid -> profile, the fields of user/userInfo. */
    private final Map<Integer, JSONObject> profiles = new HashMap<>();
    /** "type/fromID" -> uid of third-party accounts. */
    private final Map<String, Integer> others = new HashMap<>();
    /** Security centre page tokens (user/autoLogin) -> uid. */
    private final Map<String, Integer> safeTokens = new HashMap<>();
    /** uids whose bound phone passed BindMobile/oldMobileCheck since the last bind. */
    private final Set<Integer> oldChecked = new HashSet<>();
    /** uid -> feedback texts sent. */
    private final Map<Integer, List<String>> feedback = new HashMap<>();
    /** Image files served by this area: avatars ("headImg/..."). */
    private final Map<String, byte[]> images = new HashMap<>();

    public UserApi(StubServer server) {
        this.server = server;
        server.api("user/login", this::login);
        server.api("user/loginByMsg", this::loginByMsg);
        server.api("user/regist", this::register);
        server.api("util/sms", this::sms);
        for (String host : IMAGE_HOSTS) {
            server.route(host + "/util/image", false, this::picture);
        }
        server.route("110.appservice.example/user/user_from_other", true, this::loginFromOther);
        server.api("user/user_from_other_headImg", this::otherHeadImg);
        server.api("user/userInfo", this::userInfo);
        server.api("user/editInfo", this::editInfo);
        server.api("user/uploadHeadImg", this::uploadHeadImg);
        server.api("user/feedback", this::feedback);
        server.api("user/autoLogin", this::autoLogin);
        server.route(StubServer.MAIN + "/user/safeCenter", false, this::safeCenter);
        server.api("index.php/BindMobile/oldMobileCheck", this::oldMobileCheck);
        server.api("index.php/BindMobile/bindNewMobile", this::bindNewMobile);
        server.route(StubServer.MAIN + "/user/image/", false, r -> images.get(r.path.substring("user/image/".length())));
    }

    // ---------------------------------------------------------------- test access

    /** The SMS code last sent to the phone for the action, or null. */
    public String smsCode(String phone, String action) {
        synchronized (server) {
            return smsCodes.get(phone + "/" + action);
        }
    }

    /** The code of the picture last served for the username, or null. */
    public String pictureCode(String username) {
        synchronized (server) {
            return pictureCodes.get(username);
        }
    }

    /** The account's profile as user/userInfo serves it (changes go to the server's store). */
    public JSONObject profile(Account a) throws Exception {
        synchronized (server) {
            return profileOf(a);
        }
    }

    private JSONObject profileOf(Account a) throws Exception {
        JSONObject p = profiles.get(a.uid);
        if (p == null) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            p = new JSONObject().put("Uid", a.uid).put("CName", "").put("Address", "").put("Sexy", "0")
                    .put("AddTime", now).put("BirthDate", "").put("HeadImg", "")
                    .put("Mobile", a.userName.matches("1\\d{10}") ? a.userName : "").put("IDCard", "")
                    .put("Email", "").put("City", "").put("UpdateTime", now).put("source", "").put("score", "0")
                    .put("bindMobile", "");
            profiles.put(a.uid, p);
        }
        return p.put("emptyPSW", a.password == null || a.password.isEmpty() ? 1 : 0);
    }

    /** The third-party account signed in with fromID on platform type (1 WeChat, 2 QQ, 3 Sina), or null. */
    public Account other(int type, String fromID) {
        synchronized (server) {
            Integer uid = others.get(type + "/" + fromID);
            return uid == null ? null : server.account(uid);
        }
    }

    /** The feedback texts the account sent. */
    public List<String> feedback(Account a) {
        synchronized (server) {
            return feedback.containsKey(a.uid) ? new ArrayList<>(feedback.get(a.uid)) : new ArrayList<String>();
        }
    }

    /** The image file behind a URL this area served (avatar or photo), or null. */
    public byte[] image(String url) {
        synchronized (server) {
            return images.get(url.replaceAll(".*/user/image/", "").replaceAll("\\?.*", ""));
        }
    }

    /** A new third-party account, as a first sign-in from the platform makes it. */
    public Account addOther(int type, String fromID) {
        synchronized (server) {
            Account a = server.addUser("other" + type + "_" + fromID, null);
            others.put(type + "/" + fromID, a.uid);
            return a;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** username, password, verifyCode (picture, once wrong passwords reach FREE_FAILURES). */
    private Object login(Req r) throws Exception {
        String name = r.str("username");
        Account a = server.account(name);
        if (a == null) {
            return StubServer.fail(10013, "用户不存在");
        }
        Integer failed = failures.get(name);
        if (failed != null && failed >= FREE_FAILURES) {
            if (r.str("verifyCode").isEmpty()) {
                return StubServer.fail(10010, "失败次数过多，请输入验证码");
            }
            if (!rightPicture(name, r.str("verifyCode"))) {
                return StubServer.fail(10016, "验证码错误");
            }
        }
        if (a.password == null || !a.password.equals(r.str("password"))) {
            failures.put(name, failed == null ? 1 : failed + 1);
            return StubServer.fail(10004, "密码错误");
        }
        failures.remove(name);
        return signedIn(a);
    }

    /** Mobile, verifyCode (the loginMsg SMS code); a new number gets an account without password. */
    private Object loginByMsg(Req r) throws Exception {
        String phone = r.str("Mobile");
        Object wrong = useSms(phone, "loginMsg", r.str("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        Account a = server.account(phone);
        return signedIn(a == null ? server.addUser(phone, null) : a);
    }

    /** username (phone), password, smsCode (registerMsg), brokerPhone (optional, kept as source). */
    private Object register(Req r) throws Exception {
        String phone = r.str("username");
        Object wrong = useSms(phone, "registerMsg", r.str("smsCode"));
        if (wrong != null) {
            return wrong;
        }
        if (server.account(phone) != null) {
            return StubServer.fail(10003, "用户名被占用");
        }
        if (r.str("password").length() < 6) {
            return StubServer.fail(10001, "密码长度不能小于6位");
        }
        Account a = server.addUser(phone, r.str("password"));
        profile(a).put("source", r.str("brokerPhone"));
        return signedIn(a);
    }

    /** phone, action, verifyCode (picture, wanted from the second send of the day). */
    private Object sms(Req r) throws Exception {
        String phone = r.str("phone");
        String action = r.str("action");
        if (!phone.matches("1\\d{10}") || !action.matches("loginMsg|registerMsg|bindMobileMsg")) {
            return StubServer.fail(10001, "手机号或短信类型不正确");
        }
        String day = phone + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int sent = smsSent.containsKey(day) ? smsSent.get(day) : 0;
        if (sent >= SMS_PER_DAY) {
            return StubServer.fail(10205, "今日短信验证码已达上限");
        }
        if (sent > 0 && r.str("verifyCode").isEmpty()) {
            return StubServer.fail(10105, "请输入图片验证码");
        }
        if (sent > 0 && !rightPicture(phone, r.str("verifyCode"))) {
            return StubServer.fail(10010, "图片验证码错误");
        }
        smsSent.put(day, sent + 1);
        smsCodes.put(phone + "/" + action, digits(6));
        return StubServer.ok(new JSONObject());
    }

    /** A new picture code for ?username=, drawn as a PNG. */
    private Object picture(Req r) throws Exception {
        String code = digits(4);
        pictureCodes.put(r.str("username"), code);
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int dots = DIGITS[code.charAt(i) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if ((dots >> (14 - dot) & 1) == 1) {
                    int left = (1 + i * 4 + dot % 3) * scale;
                    int top = (1 + dot / 3) * scale;
                    for (int y = top; y < top + scale; y++) {
                        for (int x = left; x < left + scale; x++) {
                            image.setRGB(x, y, 0x203080);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** fromID, type: signs the platform's user in, making an account the first time. */
    private Object loginFromOther(Req r) throws Exception {
        int type = r.params.optInt("type");
        String fromID = r.str("fromID");
        if (type < 1 || type > 3 || fromID.isEmpty()) {
            return StubServer.fail(10001, "第三方账号信息不完整");
        }
        Account a = other(type, fromID);
        boolean isNew = a == null;
        if (isNew) {
            a = addOther(type, fromID);
        }
        server.newSession(a);
        JSONObject p = profile(a);
        return StubServer.ok(new JSONObject().put("sKey", a.sKey).put("Uid", a.uid).put("UserName", a.userName)
                .put("headImg", p.getString("HeadImg")).put("is_newUser", isNew ? 1 : 0).put("DDID", String.valueOf(a.uid))
                .put("type", String.valueOf(type)).put("bindMobile", p.getString("bindMobile")));
    }

    /** Uid, sKey, Url: the platform's avatar becomes the account's. */
    private Object otherHeadImg(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        profile(a).put("HeadImg", r.str("Url"));
        server.bumpVersion(a, "H");
        return StubServer.ok(new JSONObject());
    }

    private Object userInfo(Req r) throws Exception {
        Account a = server.session(r);
        return a == null ? StubServer.fail(StubServer.NO_SESSION, "用户未登录") : StubServer.ok(profile(a));
    }

    /** type name|card|address with value, or type psw with Password (only for an account without one). */
    private Object editInfo(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        JSONObject p = profileOf(a);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (r.str("type").equals("psw")) {
            if (a.password != null && !a.password.isEmpty()) {
                return StubServer.fail(10002, "密码已设置");
            }
            if (r.str("Password").length() < 6) {
                return StubServer.fail(10003, "密码长度不能小于6位");
            }
            a.password = r.str("Password");
            p.put("UpdateTime", now);
            return StubServer.ok(new JSONObject().put("sKey", server.newSession(a)).put("UpdateTime", now));
        }
        String field = r.str("type").equals("name") ? "CName" : r.str("type").equals("card") ? "IDCard"
                : r.str("type").equals("address") ? "Address" : null;
        if (field == null || r.str("value").trim().isEmpty()) {
            return StubServer.fail(10001, "修改类型或内容不正确");
        }
        p.put(field, r.str("value")).put("UpdateTime", now);
        return StubServer.ok(new JSONObject().put(field, r.str("value")));
    }

    /** Multipart: Uid, sKey, type img and the picture (uploadimage[]); it becomes the avatar. */
    private Object uploadHeadImg(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (r.files.isEmpty()) {
            return StubServer.fail(10001, "没有上传图片");
        }
        int version = server.bumpVersion(a, "H");
        String name = "headImg/" + a.uid + "_" + version + ".jpg";
        images.put(name, r.files.values().iterator().next());
        String url = server.url() + "/" + StubServer.MAIN + "/user/image/" + name;
        profileOf(a).put("HeadImg", url);
        return StubServer.ok(new JSONObject().put("HeadImg", url).put("Version", version));
    }

    private Object feedback(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (r.str("Contents").trim().isEmpty()) {
            return StubServer.fail(10001, "反馈内容不能为空");
        }
        if (!feedback.containsKey(a.uid)) {
            feedback.put(a.uid, new ArrayList<String>());
        }
        feedback.get(a.uid).add(r.str("Contents"));
        return StubServer.ok(new JSONObject());
    }

    /** The security centre page of the signed-in account. */
    private Object autoLogin(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        String token = digits(8);
        safeTokens.put(token, a.uid);
        return StubServer.ok(new JSONObject().put("url", server.url() + "/" + StubServer.MAIN + "/user/safeCenter?token=" + token));
    }

    private Object safeCenter(Req r) throws Exception {
        Account a = server.account(safeTokens.containsKey(r.str("token")) ? safeTokens.get(r.str("token")) : 0);
        if (a == null) {
            return null;
        }
        JSONObject p = profileOf(a);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>安全中心</title></head><body><h1>安全中心</h1>"
                + "<p>账号：" + a.userName + "</p><p>手机：" + p.getString("Mobile") + "</p><p>登录密码："
                + (p.getInt("emptyPSW") == 1 ? "未设置" : "已设置") + "</p></body></html>";
    }

    /** mobile (the bound number), vCode (bindMobileMsg): clears the way to bind another number. */
    private Object oldMobileCheck(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        String bound = profileOf(a).getString("bindMobile");
        if (bound.isEmpty() || !bound.equals(r.str("mobile"))) {
            return StubServer.fail(10001, "不是当前绑定的手机号");
        }
        Object wrong = useSms(bound, "bindMobileMsg", r.str("vCode"));
        if (wrong != null) {
            return wrong;
        }
        oldChecked.add(a.uid);
        return StubServer.ok(new JSONObject());
    }

    /** mobile, vCode (bindMobileMsg): binds the number to a third-party account. */
    private Object bindNewMobile(Req r) throws Exception {
        Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        if (!others.containsValue(a.uid)) {
            return StubServer.fail(1001, "该账号不是第三方登录的账号");
        }
        String phone = r.str("mobile");
        Account owner = server.account(phone);
        for (Map.Entry<Integer, JSONObject> e : profiles.entrySet()) {
            if (e.getKey() != a.uid && phone.equals(e.getValue().optString("bindMobile"))) {
                owner = server.account(e.getKey());
            }
        }
        if (owner != null && owner != a) {
            return StubServer.fail(1002, "该手机号已被其他用户绑定");
        }
        JSONObject p = profileOf(a);
        if (!p.getString("bindMobile").isEmpty() && !oldChecked.contains(a.uid)) {
            return StubServer.fail(10001, "请先验证原手机号");
        }
        Object wrong = useSms(phone, "bindMobileMsg", r.str("vCode"));
        if (wrong != null) {
            return wrong;
        }
        oldChecked.remove(a.uid);
        p.put("bindMobile", phone).put("Mobile", phone);
        return StubServer.ok(new JSONObject());
    }

    // ---------------------------------------------------------------- helpers

    /** A new session for the account, answered as RegisterBean. */
    private Object signedIn(Account a) throws Exception {
        server.newSession(a);
        return StubServer.ok(new JSONObject().put("Uid", a.uid).put("UserName", a.userName).put("sKey", a.sKey));
    }

    /** Null when code is the one last sent to phone for action (it is then used up), else the error. */
    private Object useSms(String phone, String action, String code) throws Exception {
        if (code.isEmpty()) {
            return StubServer.fail(10008, "短信验证码为空");
        }
        if (!code.equals(smsCodes.get(phone + "/" + action))) {
            return StubServer.fail(10007, "短信验证码错误");
        }
        smsCodes.remove(phone + "/" + action);
        return null;
    }

    /**
     * True when code is the one of the last picture served for username. It stays good until the
     * next picture: the app caches the picture by its URL, so it shows the same one again.
     */
    private boolean rightPicture(String username, String code) {
        return code.equalsIgnoreCase(pictureCodes.get(username));
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }
}
