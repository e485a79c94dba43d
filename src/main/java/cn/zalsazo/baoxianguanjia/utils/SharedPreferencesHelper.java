package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedpreferences 处理类
 * 
 */
public class SharedPreferencesHelper {
	
	/**
	 * Cached file handle, set by SaveData, getData or clear.
	 */
	private static  SharedPreferences preferences;
	private static  String USERID = "USERID";
	
	
	private  SharedPreferencesHelper(){
	} 
	
	public  static void SaveData(Context context,String key,String value){
		preferences=context.getSharedPreferences(USERID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**清除数据*/
	public static void clear(Context context){
		 // If neither of those methods has run yet in this process, the file is opened here
		 // so its data is still cleared.
		 if(preferences == null)
         	preferences = context.getSharedPreferences(USERID, Context.MODE_PRIVATE);
		 preferences.edit().clear().commit();
	}
	
	public  static String getData(Context ctx,String key){
		 if(preferences == null)
	        	preferences = ctx.getSharedPreferences(USERID, Context.MODE_PRIVATE);
		// A missing key returns "".
		String data = preferences.getString(key, "");
		return data;
	}
}
