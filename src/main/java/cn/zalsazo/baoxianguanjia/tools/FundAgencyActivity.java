/*
 * Configures the shared POI lookup screen for housing provident fund service centres: a left
 * label, an empty parameter map and the lookup address for fund service centres.
 */
package cn.zalsazo.baoxianguanjia.tools;

import cn.zalsazo.baoxianguanjia.tools.medical.agency.POIBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 公积金网点查询
 */
public class FundAgencyActivity extends POIBaseActivity {

	@Override
	public String getLeftText() {
		return "公积金办理机构";
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> map = new HashMap<>();
		return map;
	}

	@Override
	public String getRequestAddress() {
		return "http://data.app-host.example/GeographicalPosition/findFundServiceCenter";
	}
}
