/*
 * Supplies the title text, an empty request-parameter map and the hospital lookup service address
 * that the POIBaseActivity superclass asks for through these overrides.
 */
package cn.zalsazo.baoxianguanjia.tools;

import cn.zalsazo.baoxianguanjia.tools.medical.agency.POIBaseActivity;

import java.util.HashMap;
import java.util.Map;

//医疗定点
public class MedicalNetworkActivity extends POIBaseActivity {
    @Override
    public String getLeftText() {
        return "附近医院药房";
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    @Override
    public String getRequestAddress() {
        return "http://data.appservice.example/GeographicalPosition/findHospital";
    }

}
