/*
 * Shows short toasts in two styles: the platform look, which skips empty text, or a custom
 * inflated layout placed near the top centre of the screen.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.baoxianguanjia.R;

/***
 * Toast处理类
 * 
 */
public class ToastUtils {
	/**成功的吐司*/
	public static final int SUCCESS_TOAST = 1;
	/**失败的吐司*/
	public static final int FAILD_TOAST = 2;
	
	
	private ToastUtils(){}
	/**
	 * content可以为null
	 * @param content
	 *            , 可以为null
	 */
	public static void show(Context context, String content) {
		// Null or empty text shows nothing, so callers may pass unchecked strings.
		if(!TextUtils.isEmpty(content)){
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void show(Context context,int id){
		 // Resource text goes through the same empty check.
		 show(context,context.getString(id));
	}

	
	
	public static void show(Context context,int toastType,String content){
		// Unlike the plain variants, this one has no empty check and shows whatever text it is
		// given.
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		TextView title = (TextView) layout.findViewById(R.id.toast_text);
		title.setText(content);
		Toast toast = new Toast(context);
		// The 12 and 40 pixel offsets move the toast right of centre and down from the top edge.
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		
	}
 

}
