package cn.zalsazo.baoxianguanjia.rxretrofit.host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostConfig {
    /** 本站域名host */
    public static final String YBX_HOST = "http://www.appsite.example/";

    /** 统计域名host */
    public static final String STATISTIC_HOST = "http://c.appsite.example/";

    /** 数据域名host */
    public static final String DATA_HOST = "http://data.appsite.example/";

    /** 升级域名 */
    public static final String UPGRADE_HOST = "http://up.appsite.example/";

    /** 统计消息推送域名 */
    public static final String PUSH_HOST = "http://p.appsite.example/";

    /** 上传Crash Host */
    public static final String CRASH_UPLOAD_HOST = "http://d.appsite.example/";

    /**
     * Setting (system property) that points every host the app names at one server, e.g.
     * "http://127.0.0.1:8080": the original host becomes the first path segment there.
     * Unset, URLs stay as written.
     */
    public static final String SERVER_SETTING = "bx.server";

    /** The URL to request for {@code url}, after the {@link #SERVER_SETTING} setting. */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        Matcher m = Pattern.compile("^https?://(.*)$").matcher(url);
        if (!m.matches() || url.startsWith(server)) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + m.group(1);
    }

    /**
     * 判断是否是ip
     *
     * @param host
     * @return true: is ip 、 false: not ip
     */
    public static boolean isIp(String host) {
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(host);
        return !m.find();
    }
}
