/*
 * Supplies POIBaseActivity with the page's left text, an empty request-parameter map and the
 * endpoint for looking up medical-insurance handling agencies.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import java.util.HashMap;
import java.util.Map;

/**
 * 医保办理点 页面
 */
public class MedicalAgencyActivity extends POIBaseActivity {

    @Override
    public String getLeftText() {
        return "医保办理机构";
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // No filter parameters are sent; each call returns a new empty map.
        Map<String, Object> hmap = new HashMap<>();
        return hmap;
    }

    @Override
    public String getRequestAddress() {
        return "http://data.insurance-app.example/GeographicalPosition/findMedicalCares";
    }
}
