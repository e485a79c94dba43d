/* Web pages the app opens (stubs/data/web/<host>/<path>.html), the score centre sign-on and the free-insurance form. */
package stubserver;

import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class WebApi {
    public static final String FIND = "fw.example";
    public static final String POINTS = "points.example";
    /** The free-insurance site (GetFreeInsuranceActivity) and the insurers' sites (claim pages of the companies package). */
    public static final String PORTAL = "www.portal.example";
    public static final String[] COMPANIES = {"www.chinalife.example", "www.pingan.example", "www.cpic.example"};

    private final StubServer server;
    private final File pages = new File(System.getProperty("bx.stubdata", "stubs/data"), "web");

    public WebApi(StubServer server) {
        this.server = server;
        server.api("Score/signOn", this::scoreSignOn);
        server.route(FIND + "/", false, this::page);
        server.route(POINTS + "/", false, this::page);
        server.route(PORTAL + "/", false, this::page);
        server.route(PORTAL + "/index.php/policy/receive", false, this::freeInsurance);
        for (String host : COMPANIES) {
            server.route(host + "/", false, this::page);
        }
    }

    /** The signed-in user's page on the points site. */
    private Object scoreSignOn(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        return StubServer.ok(new JSONObject().put("url", "http://" + POINTS + "/index.php/IntegralRecord/index?Uid=" + a.uid));
    }

    /**
     * The free-insurance form (UserName = phone, password): signs the user in, a new number gets an
     * account. The reply page hands the user to the app's bridge and asks it to log in.
     */
    private Object freeInsurance(StubServer.Req r) throws Exception {
        String phone = r.str("UserName");
        String password = r.str("password");
        StubServer.Account a = server.account(phone);
        String error = !phone.matches("1\\d{10}") ? "手机号不正确" : password.length() < 6 ? "密码长度不能小于6位"
                : a != null && !password.equals(a.password) ? "密码错误" : null;
        if (error == null && a == null) {
            a = server.addUser(phone, password);
        } else if (error == null) {
            server.newSession(a);
        }
        String body = error != null ? "<p>" + error + "</p>" : "<p>领取成功</p><script>bxdd_android.getFreeUserInformation('"
                + AndroidUtils.encodeString(new JSONObject().put("Uid", a.uid).put("UserName", a.userName)
                .put("sKey", a.sKey).toString()) + "');bxdd_android.returnVCToFreeWeb();</script>";
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>免费领取保险</title></head>\n<body>"
                + body + "</body>\n</html>\n";
    }

    private Object page(StubServer.Req r) throws Exception {
        File file = new File(pages, r.host + "/" + r.path + ".html");
        if (!file.getCanonicalPath().startsWith(pages.getCanonicalPath() + File.separator) || !file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
