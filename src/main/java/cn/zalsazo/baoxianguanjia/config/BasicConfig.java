package cn.zalsazo.baoxianguanjia.config;

/**
 * Description: 全局通用配置参数，所有版本通用
 */

public class BasicConfig {

    /**
     * Holds constants only, and the private constructor prevents instances. LOGGING follows DEBUG,
     * so both switch together.
     */
    private BasicConfig() {}

    /** true for debug, false for release */
    public static final boolean DEBUG = false;

    /** 开启Log */
    public static final boolean LOGGING = DEBUG;

    /** 百度商店渠道开关 */
    public static final boolean BAIDU_STORE = false;

    /** 渠道ID*/
    public static final String CHANNEL_ID = "";
    /** 统计开关 */
    public static final boolean STATISTICS = true;
    /** 测试设备ID开关 */
    public static final boolean TEST_DEVICE_ID = false;

}
