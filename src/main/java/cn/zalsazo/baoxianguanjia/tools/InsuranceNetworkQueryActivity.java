/*
 * Configures the shared POI search screen for insurance branch lookup by supplying its title, the
 * request address and a parameter map. The map's "placeName" entry is copied from the intent extra
 * of the same name. Every getLeftText call also logs the "H0301" click.
 */
package cn.zalsazo.baoxianguanjia.tools;

import cn.zalsazo.baoxianguanjia.tools.medical.agency.POIBaseActivity;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 保险网点查询Activity
 */
public class InsuranceNetworkQueryActivity extends POIBaseActivity {

    public static final String COMPANY_NAME = "placeName";

    @Override
    public String getLeftText() {
        ClickStatisticsUtils.click(this, "H0301");
        return "保险网点查询";
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // If the launching intent lacks this extra, getStringExtra returns null and the map holds
        // null under this key.
        map.put(COMPANY_NAME, getIntent().getStringExtra(COMPANY_NAME));
        return map;
    }

    @Override
    public String getRequestAddress() {
        return "http://data.service.example/GeographicalPosition/findInsuranceCompany";
    }
}
