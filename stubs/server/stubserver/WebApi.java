/* Web pages the app opens (stubs/data/web/<host>/<path>.html) and the score centre sign-on. */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class WebApi {
    public static final String FIND = "fw.example";
    public static final String POINTS = "points.example";
    /** The insurers' sites (claim pages of the companies package). */
    public static final String[] COMPANIES = {"www.chinalife.example", "www.pingan.example", "www.cpic.example"};

    private final StubServer server;
    private final File pages = new File(System.getProperty("bx.stubdata", "stubs/data"), "web");

    public WebApi(StubServer server) {
        this.server = server;
        server.api("Score/signOn", this::scoreSignOn);
        server.route(FIND + "/", false, this::page);
        server.route(POINTS + "/", false, this::page);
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

    private Object page(StubServer.Req r) throws Exception {
        File file = new File(pages, r.host + "/" + r.path + ".html");
        if (!file.getCanonicalPath().startsWith(pages.getCanonicalPath() + File.separator) || !file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
