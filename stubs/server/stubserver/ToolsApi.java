// Tools endpoints: drug search (stubs/data/tools/drugs.json), nearby places (stubs/data/baidu/poi.json), company hot services, traffic-violation page.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsApi {
    public static final String DRUGS = "data.appservice.example";
    /** Drugs per page of findDrugs / findDrugsByBarCode. */
    public static final int PAGE_SIZE = 5;
    public static final int BAD_REQUEST = 400;

    private final StubServer server;
    private final File dataRoot = new File(System.getProperty("bx.stubdata", "stubs/data"));

    public ToolsApi(StubServer server) {
        this.server = server;
        server.route(DRUGS + "/MedicalDrugs/findDrugs", true, this::findDrugs);
        server.route(DRUGS + "/MedicalDrugs/findDrugsByBarCode", true, this::findDrugsByBarCode);
        // host/path of each search (POIBaseActivity's constants), then the kinds of place in poi.json it finds
        String[][] kinds = {{"data.appservice.example/GeographicalPosition/findHospital", "hospital", "pharmacy"},
                {"data.insurance-app.example/GeographicalPosition/findMedicalCares", "social_insurance"},
                {"data.app-host.example/GeographicalPosition/findFundServiceCenter", "fund"},
                {"data.service.example/GeographicalPosition/findInsuranceCompany", "insurance"}};
        for (final String[] k : kinds) {
            server.route(k[0], true, r -> places(r, k));
        }
        server.api("util/getUrl", this::hotServices);
        server.api("index.php/IllegalQuery/getUrl", this::illegalQueryUrl);
        server.route(StubServer.MAIN + "/IllegalQuery/index.html", false, r -> read("tools/illegalQuery.html"));
    }

    // ---------------------------------------------------------------- drugs (status 200 = success)

    private Object findDrugs(StubServer.Req r) throws Exception {
        final String name = r.str("cnName").trim();
        if (name.isEmpty()) {
            return StubServer.fail(BAD_REQUEST, "cnName is required");
        }
        return drugPage(r, d -> d.optString("cnName").contains(name)
                || d.optString("pinYin").contains(name.toLowerCase()));
    }

    private Object findDrugsByBarCode(StubServer.Req r) throws Exception {
        final String code = r.str("barCode").trim();
        if (!code.matches("\\d{8,14}")) {
            return StubServer.fail(BAD_REQUEST, "条码格式错误");
        }
        return drugPage(r, d -> d.optString("barCode").equals(code));
    }

    private interface DrugFilter {
        boolean matches(JSONObject drug);
    }

    /** The page-th PAGE_SIZE drugs (page from 1) that match, in file order. */
    private Object drugPage(StubServer.Req r, DrugFilter filter) throws Exception {
        int page = r.params.optInt("page", 1);
        if (page < 1) {
            return StubServer.fail(BAD_REQUEST, "page starts at 1");
        }
        JSONArray drugs = new JSONArray(read("tools/drugs.json"));
        JSONArray data = new JSONArray();
        int skip = (page - 1) * PAGE_SIZE;
        for (int i = 0; i < drugs.length() && data.length() < PAGE_SIZE; i++) {
            if (filter.matches(drugs.getJSONObject(i)) && skip-- <= 0) {
                data.put(drugs.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", 200).put("msg", "成功").put("data", data);
    }

    // ---------------------------------------------------------------- nearby places

    /** Places of the kinds k[1..] in the request's city within distance km of its point, nearest first. */
    private Object places(StubServer.Req r, String[] k) throws Exception {
        if (!r.params.has("latitude") || !r.params.has("longitude")) {
            return StubServer.fail(BAD_REQUEST, "latitude and longitude are required");
        }
        double lat = r.params.getDouble("latitude");
        double lng = r.params.getDouble("longitude");
        double radius = r.params.optDouble("distance", 5) * 1000;
        String city = r.str("city");
        String company = r.str("placeName");
        JSONArray all = new JSONArray(read("baidu/poi.json"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            boolean kind = false;
            for (int j = 1; j < k.length; j++) {
                kind |= k[j].equals(p.optString("kind"));
            }
            long d = Math.round(distance(lat, lng, p.getDouble("lat"), p.getDouble("lng")));
            if (kind && d <= radius && p.optString("city").replace("市", "").startsWith(city)
                    && (company.isEmpty() || company.equals(p.optString("company")))) {
                Matcher district = Pattern.compile("市(.+?[区县])").matcher(p.optString("address"));
                data.put(new JSONObject().put("id", i).put("type", p.optString("kind"))
                        .put("placeName", p.optString("name")).put("address", p.optString("address"))
                        .put("city", p.optString("city")).put("district", district.find() ? district.group(1) : "")
                        .put("latitude", String.valueOf(p.getDouble("lat")))
                        .put("longitude", String.valueOf(p.getDouble("lng")))
                        .put("tel", p.optString("phone")).put("otherInfos", "").put("distance", String.valueOf(d)));
            }
        }
        // none in range: a reply without data, as POIBaseActivity reads "nothing found"
        return StubServer.ok(data.length() > 0 ? data : null);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- companies, traffic violations

    /** The hot services of the company named by its short name (none for an unknown one). */
    private Object hotServices(StubServer.Req r) throws Exception {
        String company = r.str("company");
        if (company.isEmpty()) {
            return StubServer.fail(BAD_REQUEST, "company is required");
        }
        JSONArray services = new JSONObject(read("tools/hotServices.json")).optJSONArray(company);
        return StubServer.ok(services == null ? new JSONArray() : services);
    }

    /** The violation page; a signed-in user's Uid goes along, a request with a stale session is refused. */
    private Object illegalQueryUrl(StubServer.Req r) throws Exception {
        StubServer.Account a = server.session(r);
        if (a == null && r.params.has("Uid")) {
            return StubServer.fail(StubServer.NO_SESSION, "用户未登录");
        }
        String url = "http://" + StubServer.MAIN + "/IllegalQuery/index.html" + (a == null ? "" : "?Uid=" + a.uid);
        return StubServer.ok(new JSONObject().put("url", url));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(dataRoot, path).toPath()), StandardCharsets.UTF_8);
    }
}
