/*
 * Static helpers for this app's stored data. They keep a per-user profile as JSON and an avatar
 * image, both keyed by the stored user_uid preference. They read versioned data packages from the
 * download folder on external storage when that copy is newer than the one bundled in assets, and
 * otherwise from assets. They look up companies and cities in lists held by StartUpDataManager.
 * getJsonString and getStartCheckPackageUrl both rely on isGetFileFromSDCard to choose the source.
 * Insurance query records are stored encoded for each login user, and each save rewrites the whole
 * file.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.base.BaseWebViewFragment;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.bean.FundCitiesBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceCompany;
import cn.zalsazo.baoxianguanjia.bean.TipsBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	/**
	 * Set by init to the absolute path of the app-private YiBaoXian directory, always ending in
	 * "/"; it is null until init runs.
	 */
	public static String CACHE_ROOT;
	public static final String HTML_ROOT = "content://cn.zalsazo.ybx.localhtmlprovider/sdcard";
	public static final String HTML_LOCAL = "content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/web_html";
	public static final String HTML_DATA = "content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/download/data";
	public static final String SHOW_YINDAO_VERSION = "1.6.0";

	/**
	 * Looks up the preference "user_info_" plus the current user_uid, which is 0 when no uid is
	 * stored, and parses it with Gson; when nothing is stored, a freshly built empty UserInfo is
	 * returned instead.
	 */
	public static UserInfoRequest.UserInfo getUserInfo(Context context) {
		UserInfoRequest.UserInfo userInfo = new UserInfoRequest().new UserInfo();
		if (SharePreferenceUtils.readString(context,
				"user_info_"
						+ SharePreferenceUtils.readInt(context, "user_uid", 0))
				.length() > 0) {
			userInfo = new Gson().fromJson(
					SharePreferenceUtils.readString(context,
							"user_info_"
									+ SharePreferenceUtils.readInt(context,
											"user_uid", 0)), UserInfoRequest.UserInfo.class);
		}
		return userInfo;
	}

	/**
	 * Before saving, BirthDate and Sexy are overwritten from IDCard, so any values a caller set on
	 * them are discarded; a null argument stores an empty UserInfo, which clears the profile for
	 * the current uid.
	 */
	public static void setUserInfo(Context context, UserInfoRequest.UserInfo userInfo) {
		if (userInfo == null) {
			userInfo = new UserInfoRequest().new UserInfo();
		} else {
			userInfo.BirthDate = IDCardUtils
					.getBirthByIdCard(userInfo.IDCard);
			userInfo.Sexy = IDCardUtils
					.getGenderByIdCard(userInfo.IDCard);
		}
		SharePreferenceUtils.keepContent(
				context,
				"user_info_"
						+ SharePreferenceUtils.readInt(context, "user_uid", 0),
				new Gson().toJson(userInfo));
	}

	/**
	 * Only when login_type is 2 does an empty CName fall back to the stored user_nickname; every
	 * other login type returns CName through Utils.getString, whatever it holds.
	 */
	public static String getUserName(Context context) {
		if (SharePreferenceUtils.readInt(context, "login_type", 0) == 2) {
			if (TextUtils.isEmpty(getUserInfo(context).CName)) {
				return SharePreferenceUtils.readString(context, "user_nickname");
			} else {
				return Utils.getString(getUserInfo(context).CName);
			}
		} else {
			return Utils.getString(getUserInfo(context).CName);
		}
	}

	/**
	 * The URL and title travel to BaseWebViewFragment in the Bundle under the keys it reads, and
	 * the switch runs with no transition animation.
	 */
	public static CoreSwitchBean createWebCoreSwitchBean(String thePageName,
			String theUrl, String webTitle) {
		Bundle web = new Bundle();
		web.putString("intent_url", theUrl);
		web.putString("intent_webview_title", webTitle);

		CoreSwitchBean bean = new CoreSwitchBean(thePageName,
				BaseWebViewFragment.class, web);
		bean.setAnim(CoreAnim.none);
		return bean;
	}

	/**
	 * Reads data.json of the onlinePrefs package through getJsonString, so a newer downloaded copy
	 * wins over the bundled one; returns 0 when the key is missing, is not an int, or the text
	 * does not parse.
	 */
	public static int parseOnlinePrefs(Context context, String key) {
		String jsonStringer = getJsonString(context, "onlinePrefs", "data.json");

		int value = 0;
		try {
			JSONObject jsonobj = new JSONObject(jsonStringer);
			value = jsonobj.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The file name is the MD5 of the uid, so each user gets a separate avatar under
	 * ACCOUNT_DATA/head; a null bitmap saves nothing.
	 */
	public static void setImageHeader(Context context, Bitmap bm) {
		if (bm != null) {
			String fileName = MD5Utils.MD5(""
					+ SharePreferenceUtils.readInt(context, "user_uid", 0));
			ImageUtils.saveImage(bm, FileUtils.ACCOUNT_DATA + "/head",
					fileName, 70);
		}
	}

	public static Bitmap getImageHeader(Context context) {
		return getImageHeader(context, 100, 100);
	}

	/**
	 * Uses the same uid-based file name as setImageHeader and returns null when no file exists; w
	 * and h are passed to the decoder as the requested size.
	 */
	public static Bitmap getImageHeader(Context context, int w, int h) {
		String fileName = MD5Utils.MD5(""
				+ SharePreferenceUtils.readInt(context, "user_uid", 0));
		String filePath = FileUtils.ACCOUNT_DATA + "/head/" + fileName;
		File file = new File(filePath);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = ImageUtils.decodeFromFile(context, FileUtils.ACCOUNT_DATA
					+ "/head/" + fileName, w, h, true);
		}

		return bitmap;
	}

	public static String getStartCheckPackageUrl(Context context,
			String packageName) {
		String result = "";
		String sdCardPathString = FileUtils.DOWNLOAD_LOCDATA + "/"
				+ packageName + "/page.html";
		if (isGetFileFromSDCard(context, packageName, sdCardPathString)) {
			result = "content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/download/data/"
					+ packageName + "/page.html";
		} else {
			result = "file:///android_asset/" + packageName + "/page.html";
		}
		return result;
	}

	/**
	 * Compares the bundled version with a remote version, taken from the preference
	 * packageName+"_version" if it is set and from version.config in the download folder
	 * otherwise. Example: bundled 3 and preference "5" gives true only if the file exists;
	 * preference "3" returns false at once, without checking the file.
	 */
	@SuppressWarnings("resource")
	public static boolean isGetFileFromSDCard(Context context,
			String packageName, String sdCardPathString) {
		boolean result = false;
		String tempRemoteVersion = SharePreferenceUtils.readString(context,
				packageName + "_version");
		int tempIntInitVersion = getInitVersion(context, packageName);
		if (!TextUtils.isEmpty(tempRemoteVersion)) {
			if (tempIntInitVersion < Utils.String2Int(tempRemoteVersion)) {
				result = true;
			} else {
				return false;
			}
		} else {
			if (tempIntInitVersion < getSDCardVersion(packageName)) {
				result = true;
			} else {
				return false;
			}
		}

		// A newer version alone is not enough: the file itself must exist, or the caller falls
		// back to assets.
		if (TextUtils.isEmpty(sdCardPathString)
				|| !new File(sdCardPathString).exists()) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads the package's entry in assets/version.json, defaulting to 1 when the file or the key
	 * is missing.
	 */
	public static int getInitVersion(Context context, String packageName) {
		int result = 1;
		InputStream input = null;
		try {
			input = context.getAssets().open("version.json");
			String string = FileUtils.File2String(input);
			JSONObject jsonobj = new JSONObject(string);
			result = jsonobj.getInt(packageName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void init(Context context) {
		CACHE_ROOT = context.getDir("YiBaoXian", 0).getAbsolutePath();
		if (!CACHE_ROOT.endsWith("/")) {
			CACHE_ROOT += "/";
		}

		// When CheckUtils.compareVersion gives a positive result for "1.4.6" against the installed
		// version name, every user-data preference is cleared.
		int result = CheckUtils.compareVersion("1.4.6",
				AndroidUtils.getVersion(context));
		if (result > 0) {
			// 全部清除
			SharePreferenceUtils.clear(context,
					SharePreferenceUtils.getUserDataSharedPreferences(context));
		}
	}

	/**
	 * Ids whose own category equals the requested one are inserted at the front, so they come out
	 * in reverse file order ahead of the rest. Example: [a(X), b(Y), c(X)] requested as X gives
	 * [c, a, b]. An absent key or a read error gives an empty list.
	 */
	public static List<String> parseCategory(Context context, String category) {
		List<String> resultResponses = new ArrayList<String>();

		try {
			String jsonStringer = FileUtils.File2String(context.getAssets()
					.open("category/category.json"));
			JSONObject jsonobj = new JSONObject(jsonStringer);

			if (jsonobj.has(category)) {
				JSONArray jsonArray = jsonobj.getJSONArray(category);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject cJsonObject = jsonArray.getJSONObject(i);
					String tempcategory = cJsonObject.getString("category");
					if (tempcategory.equals(category)) {
						resultResponses.add(0, cJsonObject.getString("id"));
					} else {
						resultResponses.add(cJsonObject.getString("id"));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultResponses;
	}

	/**
	 * 返回SD卡上面用于存储包中文件的文件夹路径
	 * 
	 * @param packageName
	 *            - 包名
	 * @return 如果该文件夹中只有一个子文件夹, 则返回该子文件夹路径, 否则返回该文件夹路径; 文件夹不存在时返回空字符串
	 */
	public static String getSDCardDataFolderPath(String packageName) {
		String result = "";
		File fileCompanys = new File(FileUtils.DOWNLOAD_LOCDATA + "/"
				+ packageName);
		// listFiles returns null when the folder is missing or is not a directory, which gives the
		// empty result.
		File[] files = fileCompanys.listFiles();
		if (files == null) {
			result = "";
		} else if (files.length == 1 && !files[0].isFile()) {
			result = FileUtils.DOWNLOAD_LOCDATA + "/" + packageName + "/"
					+ files[0].getName();
		} else {
			result = FileUtils.DOWNLOAD_LOCDATA + "/" + packageName;
		}
		return result;
	}

	/**
	 * Picks one entry at random from the array under type in the tips package's data.json; returns
	 * null when the array is empty, the type is missing, or the chosen entry lacks any of the five
	 * fields.
	 */
	public static TipsBean getFundOrMedicalTips(Context context, String type) {
		String jsonStringer = getJsonString(context, "tips", "data.json");

		TipsBean tipsBean = null;
		try {
			JSONObject jsonobj = new JSONObject(jsonStringer);
			JSONArray jsonArray = jsonobj.getJSONArray(type);
			int length = jsonArray.length();
			if (length > 0) {
				tipsBean = null;
				Random random = new Random();
				int next = random.nextInt(length);
				if (next >= length) {
					next = length - 1;
				}
				JSONObject cJsonObject = jsonArray.getJSONObject(next);
				tipsBean = new TipsBean();
				tipsBean.text = cJsonObject.getString("text");
				tipsBean.url = cJsonObject.getString("url");
				tipsBean.title = cJsonObject.getString("title");
				tipsBean.id = cJsonObject.getString("id");
				tipsBean.updateTime = cJsonObject.getLong("updateTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tipsBean;
	}

	/**
	 * which selects the list: 1 medical cities, 2 fund cities, 3 fund loans; other values return
	 * null. The first entry that matches wins, either one whose city equals the argument and is
	 * marked default, or one whose name equals it; its name is returned.
	 */
	public static String getDefaultCityInfo(String city, int which) {
		if (TextUtils.isEmpty(city)) {
			return null;
		}
		String key = null;
		if (1 == which) {
			key = "medicalCities";
		} else if (2 == which) {
			key = "fundCities";
		} else if (3 == which) {
			key = "fundLoans";
		}
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		List<FundCitiesBean> list = StartUpDataManager.getInstance().get(key);
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			if (city.equals(list.get(i).city) && list.get(i).isDefault) {
				return list.get(i).name;
			} else if (city.equals(list.get(i).name)) {
				return list.get(i).name;
			}
		}
		return null;
	}

	@SuppressWarnings("resource")
	public static void writeStartUpVersionToSDCard(String sdCardPathString,
			String fileName, String key, String value) {
		// Read-modify-write: a missing or empty file starts a new object, the key is replaced with
		// the string value, and the whole object is written back.
		File sdCardFile = new File(sdCardPathString + "/" + fileName);
		String jsonStringer = FileUtils.File2String(sdCardFile);
		JSONObject jsonobj;
		try {
			if(TextUtils.isEmpty(jsonStringer)){
				jsonobj = new JSONObject();
			}else{
				jsonobj = new JSONObject(jsonStringer);
			}
			if (jsonobj.has(key)) {
				jsonobj.remove(key);
			}
			jsonobj.put(key, value);
			FileUtils.writeToSDCard(sdCardPathString, fileName,
					jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("resource")
	public static int getSDCardVersion(String packageName) {
		int result = 0;
		File sdCardFile = new File(FileUtils.DOWNLOAD_LOCDATA
				+ "/version.config");
		String jsonStringer = FileUtils.File2String(sdCardFile);

		try {
			if (!TextUtils.isEmpty(jsonStringer)) {
				JSONObject jsonobj = new JSONObject(jsonStringer);
				result = Utils.String2Int(jsonobj.getString(packageName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getJsonString(Context context, String packageName,
			String jsonFileName) {
		String jsonStringer = "";
		try {
			// When the package folder is missing, getSDCardDataFolderPath returns "", so the path
			// becomes "/" plus the file name; in that case the existence check in
			// isGetFileFromSDCard sends the read to assets.
			String sdCardPathString = getSDCardDataFolderPath(packageName)
					+ "/" + jsonFileName;
			if (isGetFileFromSDCard(context, packageName, sdCardPathString)) {
				jsonStringer = FileUtils
						.File2String(new File(sdCardPathString));
			} else {
				// Asset files are read from packageName/jsonFileName; an IOException leaves the
				// result as "".
				jsonStringer = FileUtils.File2String(context.getAssets().open(
						packageName + "/" + jsonFileName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonStringer;
	}

	/**
	 * Matches on either the short name or the full name and always returns the short name; returns
	 * "" when nothing matches or the company list is not loaded.
	 */
	public static String getShortName(Context context, String companyName) {
		InsuranceCompany cis = (InsuranceCompany) StartUpDataManager
				.getInstance().getObject("companies");
		if (cis != null && cis.companies != null) {
			for (int i = 0; i < cis.companies.size(); i++) {
				if (cis.companies.get(i).shortname.equals(companyName)
						|| cis.companies.get(i).name.equals(companyName)) {
					return cis.companies.get(i).shortname;
				}
			}
		}
		return "";
	}

	/**
	 * 按公司简称或全称查询公司信息
	 * 
	 * @param key
	 *            - 公司简称或全称
	 * @param index
	 *            - 1 电话, 2 网站, 3 简称, 4 理赔
	 * @return 未找到时返回空字符串
	 */
	public static String getBase(String key, int index) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		InsuranceCompany cis = (InsuranceCompany) StartUpDataManager
				.getInstance().getObject("companies");
		if (cis == null || cis.companies == null) {
			return "";
		}
		// An index outside 1 to 4 returns nothing for a matching company, so the loop runs to the
		// end and returns "".
		for (int i = 0; i < cis.companies.size(); i++) {
			if (key.equals(cis.companies.get(i).shortname)
					|| key.equals(cis.companies.get(i).name)) {
				if (index == 1) {
					return cis.companies.get(i).phone;
				} else if (index == 2) {
					return cis.companies.get(i).website;
				} else if (index == 3) {
					return cis.companies.get(i).shortname;
				} else if (index == 4) {
					return cis.companies.get(i).claim;
				}
			}
		}
		return "";

	}

	/**
	 * Walks the requested short names in order and appends a clone of every company with that
	 * short name, so the order follows the input list. A name repeated in the input is added once
	 * per repeat; empty names and unknown names add nothing.
	 */
	public static List<CompanyBean> getHotCompancyInfo(List<String> list) {
		List<CompanyBean> list2 = new ArrayList<CompanyBean>();
		InsuranceCompany cis = (InsuranceCompany) StartUpDataManager
				.getInstance().getObject("companies");
		if (list == null || list.isEmpty()) {
			return list2;
		}
		List<CompanyBean> list3 = null;
		if (cis == null || (list3 = cis.companies) == null) {
			return list2;
		}
		CompanyBean info = null;
		for (int i = 0; i < list.size(); i++) {
			String shortName = list.get(i);
			for (int j = 0; j < list3.size(); j++) {
				if (!TextUtils.isEmpty(shortName)
						&& shortName.equals(list3.get(j).shortname)) {
					try {
						info = (CompanyBean) list3.get(j).clone();
					} catch (CloneNotSupportedException e) {
						Log.e(DataManager.class.getCanonicalName(),
								e.toString());
					}
					list2.add(info);
				}
			}
		}
		return list2;
	}

	public static JSONObject getInsuranceQueryRecord() {
		JSONObject jsonobj = null;
		// Each login user has a separate file, data_ plus the id from UserDataManager; its content
		// is decoded before parsing, and null is returned when it is empty or not valid JSON.
		String path = FileUtils.POLICY_DATA + "/queryRecord/data_"
				+ UserDataManager.generalizeUniqeLoginUserID();
		String jsonStringer = FileUtils.File2String(new File(path));
		jsonStringer = AndroidUtils.decodeString(jsonStringer);
		if (!TextUtils.isEmpty(jsonStringer)) {
			try {
				jsonobj = new JSONObject(jsonStringer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonobj;
	}

	/**
	 * Records are keyed by psId, so saving the same psId again replaces the earlier entry.
	 * startTime is a string in whole seconds: 12345678 ms gives "12345". A blank userName saves
	 * nothing.
	 */
	public static void saveInsuranceQueryRecord(String userName, String psId,
			String aid, String companyName) {
		if (TextUtils.isEmpty(userName)) {
			return;
		}
		JSONObject jsonobj = getInsuranceQueryRecord();
		if (jsonobj == null) {
			jsonobj = new JSONObject();
		}
		try {
			JSONObject temp = new JSONObject();
			temp.put("userName", userName);
			temp.put("aid", aid);
			temp.put("startTime", "" + (new Date().getTime()) / 1000);
			temp.put("companyName", companyName);
			jsonobj.put(psId, temp);
			// The whole object, old entries included, is encoded and written back, replacing the
			// previous file.
			String content = AndroidUtils.encodeString(jsonobj);
			String path = FileUtils.POLICY_DATA + "/queryRecord/";
			FileUtils.writeToSDCard(path,
					"data_" + UserDataManager.generalizeUniqeLoginUserID(),
					content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the aid of the first record whose userName matches, in the iteration order of the
	 * JSONObject's keys; records missing either field are skipped.
	 */
	public static String getRecordAidByUserName(String userName) {
		JSONObject jsonobj = getInsuranceQueryRecord();
		if (jsonobj == null || TextUtils.isEmpty(userName)) {
			return null;
		}
		Iterator<?> iterator = jsonobj.keys();
		String key;
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			try {
				JSONObject cJsonObject = jsonobj.getJSONObject(key);
				String name = cJsonObject.getString("userName");
				String aid = cJsonObject.getString("aid");
				if (userName.equals(name)) {
					return aid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
