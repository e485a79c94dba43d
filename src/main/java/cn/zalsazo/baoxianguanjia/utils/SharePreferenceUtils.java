/*
 * Stores and reads app settings in private SharedPreferences files through static helpers: a
 * default file and a user-data file. Every read, write, clear and remove method takes an optional
 * SharedPreferences. When it is null, the default file is used. All files are opened through one
 * application context captured when the class loads, so the Context argument each method receives
 * is not consulted. Writes choose the typed put call from the value's runtime type and commit at
 * once.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalsazo.baoxianguanjia.application.BXApplication;

public class SharePreferenceUtils {
	/** 是否登陆过 */
	public static final String PREFERENCES_IS_DAIDAILOGINED = "is_daidai_logined";
	/** 用户昵称 */
	public static final String PREFERENCES_NICKNAME = "user_nickname";
	/** 用户名 */
	public static final String PREFERENCES_USER_NAME = "user_name";
	/** 登陆来源 */
	public static final String PREFERENCES_FROMID = "login_fromID";
	/** 用户记录的城市 */
	public static final String PREFERENCES_CITY = "city";
	/** 用户登陆状态 */
	public static final String PREFERENCES_LOGINED = "isLogined";
	/** app更新版本 */
	public static final String PREFERENCES_APP_VERSION = "app_version";
	/**上次显示引导页时的版本号*/
	public static final String PREFERENCES_LAST_SHOWYINDAO_VERSION = "lastShowYindao_version";
	/** 用户第一次启动app */
	public static final String REFERENCES_FIRSTIN = "isFirstIn";
	/** 基金第一次启动app进入引导页 */
	public static final String PREFERENCES_IS_FUNDSHOWSPLASH = "isFund_showSplash";
	/** 搜索页基金第一次启动app进入引导页 */
	public static final String PREFERENCES_IS_SEARCH_FUNDSHOWSPLASH = "isFund_search_showSplash";
	/** 搜索页药盒第一次启动app进入引导页 */
	public static final String PREFERENCES_IS_SEARCH_MedicalSHOWSPLASH = "isMedical_search_showSplash";
	/** 药盒第一次启动app进入引导页 */
	public static final String PREFERENCES_IS_MEDICALSHOWSPLASH = "isMedical_showSplash";	

	/** 默认SharedPreference名称 */
	static final String PREFERENCES_NAME = "BAOXIANDAIDAI";
	public static final String PREFERENCES_USER_INFO = "user_info";
	public static final String PREFERENCES_USER_UID = "user_uid";
	public static final String PREFERENCES_USER_SKEY = "user_skey";
	public static final String PREFERENCES_ALIAS = "alias";
	public static final String PREFERENCES_PLATFORM_TYPE = "login_platform_type";
	public static final String PREFERENCES_LOGINTYPE = "login_type";
	/** UI角标统计标识 */
	public static final String PREFERENCES_CLICK_STATISTICS ="click_num_history";
	public static final String PREFERENCES_CLICK_HISTORY ="click_history";
	public static final String PREFERENCES_UPLOAD_DATE ="click_upload_date";
	public static final String PREFERENCES_START_TIME ="use_start_time";
	/**是否成功上传deviceID*/
	public static final String PREFERENCES_IS_DEVICEID_UPLOADSUCCESS ="is_deviceID_uploadSuccess";
	/** 上传应用列表失败时间 */
	public static final String PREFERENCES_UPLOAD_APPLIST_FAIL_TIME = "uploap_appList_fail";
	/** 上次成功更新数据时间 */
	public static final String PREFERENCES_LAST_UPDATE_TIME = "last_update_time";
	/** 上次成功更新Userdata时间 */
	public static final String PREFERENCES_LAST_UPDATE_USERDATA_TIME = "last_update_userData_time";
	/**上次显示更新对话框的时间*/
	public static final String PREFERENCES_LASTSHOWDIALOG="last_show_dialog";
	/**上次显示更新对话框的次数*/
	public static final String PREFERENCES_UPDATEVERSIONDIALOGCREATE="count_showUpdate";
	public static final String PREFERENCES_FAMILY_INSURANCE_PIC = "family_cloud_insurance";
	/**用户卡片信息内容*/
	public static final String PREFERENCES_CARD_DATA = "preference_card_data";
	/**
	 * Name of the second file; its handle from getUserDataSharedPreferences can be passed as
	 * tempSP to any method to work on it instead of the default file.
	 */
	static final String USER_DATA_PREFERENCES_NAME = "user_data";

	/**
	 * Captured once when the class is first loaded; every method opens its file through this
	 * context, whatever context the caller passes.
	 */
	private static final Context GLOBLE_CONTEXT = BXApplication.getApplication();

	/**
	 * The private constructor keeps the class from being instantiated, since it holds only static
	 * members.
	 */
	private SharePreferenceUtils(){}
	/***
	 * 使用默认SharedPreference保存信息
	 */
	public static void keepContent(Context context,String tag,Object content){
		// Delegates with a null SharedPreferences, which selects the default file.
		keepContent(GLOBLE_CONTEXT,null,tag,content);
	}
	/***
	 * 保存信息到指定SharedPreference
	 */
	public static void keepContent(Context context, SharedPreferences tempSP,String tag,Object content){
		// 保存一些配置信息
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		SharedPreferences.Editor editor = tempPreferences.edit();
		// The stored type follows the runtime type of content, so a value saved as 5L is a long
		// and must be read with readLong; reading it with readInt makes SharedPreferences throw
		// ClassCastException. Any other type, including null, matches no branch and writes
		// nothing, though commit still runs.
		if (content instanceof Boolean){
			editor.putBoolean(tag, (Boolean)content);
		}else if(content instanceof String){
			editor.putString(tag, (String)content);
		}else if(content instanceof Long){
			editor.putLong(tag, (Long)content);
		}else if(content instanceof Integer){
			editor.putInt(tag,(Integer)content);
		}
		// commit writes to disk synchronously on the calling thread before returning, and its
		// boolean result is discarded.
		editor.commit();
	}
	/**获取用户通用sharepreferences*/
	public static SharedPreferences getUserDataSharedPreferences(Context context){
		// Opens the user-data file in private mode; within a process the platform returns the same
		// instance for the same name.
		return GLOBLE_CONTEXT.getSharedPreferences(USER_DATA_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	/**获取默认sharepreferences*/
	public static SharedPreferences getDefaultSharedPreferences(Context context){
		// The default file used by every method whose tempSP is null.
		return GLOBLE_CONTEXT.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	/***
	 * 读取默认SharedPreference里面的内容
	 * 
	 */
	public static boolean readBoolean(Context context,String tag, boolean defaultBool){
		return readBoolean(GLOBLE_CONTEXT, null, tag,defaultBool);
	}
	/***
	 * 读取指定SharedPreference里面的内容
	 * 
	 */
	public static boolean readBoolean(Context context,SharedPreferences tempSP, String tag, boolean defaultBool) {
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		// defaultBool is returned only when the key is absent; a key holding a value of another
		// type throws ClassCastException instead.
		return tempPreferences.getBoolean(tag, defaultBool);
	}
	/***
	 * 读取默认SharedPreference里面的内容
	 * 
	 */
	public static String readString(Context context, String tag){
		return readString(GLOBLE_CONTEXT,null,tag);
	}
	/***
	 * 读取指定SharedPreference里面的内容
	 * 
	 */
	public static String readString(Context context,SharedPreferences tempSP, String tag) {
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		// With no default parameter, a missing key comes back as an empty string, which looks the
		// same as a stored empty value.
		return tempPreferences.getString(tag, "");
	}
	/***
	 * 读取默认SharedPreference里面的内容
	 * 
	 */
	public static long readLong(Context context,String tag,long defaultVal){
		return readLong(GLOBLE_CONTEXT, null, tag,defaultVal);
	}
	/***
	 * 读取指定SharedPreference里面的内容
	 * 
	 */
	public static long readLong(Context context,SharedPreferences tempSP, String tag,long defaultVal) {
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		// defaultVal covers only a missing key; an Integer saved through keepContent is stored as
		// an int, and reading it here throws ClassCastException.
		return tempPreferences.getLong(tag, defaultVal);
	}
	/***
	 * 读取默认SharedPreference里面的内容
	 * 
	 */
	public static int readInt(Context context,String tag,int defaultVal){
		return readInt(GLOBLE_CONTEXT, null, tag,defaultVal);
	}
	/***
	 * 读取指定SharedPreference里面的内容
	 * 
	 */
	public static int readInt(Context context,SharedPreferences tempSP, String tag,int defaultVal) {
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		// The same rule holds in reverse: a key written from a Long fails here rather than
		// returning defaultVal.
		return tempPreferences.getInt(tag, defaultVal);
	}
	/***
	 * 清空默认SharedPreference里面的内容
	 * 
	 */
	public static void clear(Context context ){
		// Null selects the default file, so only that file is emptied and the user-data file keeps
		// its keys.
		clear(GLOBLE_CONTEXT,null);
	}
	/***
	 * 清空指定SharedPreference里面的内容
	 * 
	 */
	public static void clear(Context context ,SharedPreferences tempSP){
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		SharedPreferences.Editor editor = tempPreferences.edit();
		// clear drops every key in the chosen file, not only the keys named in this class, and the
		// commit applies it before the method returns.
		editor.clear();
		editor.commit();
	}
	/***
	 * 清除默认SharedPreference里面的数据
	 * 
	 */
	public static void remove(Context context ,String key){
		// Removes the key only from the default file, so the same key in the user-data file stays.
		remove(GLOBLE_CONTEXT,null,key);
	}
	/***
	 * 清除指定SharedPreference里面的数据
	 * 
	 */
	public static void remove(Context context,SharedPreferences tempSP,String key){
		SharedPreferences tempPreferences = tempSP == null? getDefaultSharedPreferences(GLOBLE_CONTEXT):tempSP;
		SharedPreferences.Editor editor = tempPreferences.edit();
		// Removing an absent key changes nothing, but the commit still runs.
		editor.remove(key);
		editor.commit();
	}
}
