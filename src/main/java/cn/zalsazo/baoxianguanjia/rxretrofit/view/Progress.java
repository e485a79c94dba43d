/*
 * Loading dialog that inflates a layout with a message and wraps it in a dialog that the back key
 * cannot cancel. It is built only when the context is an Activity that is not finishing. Otherwise
 * the dialog stays null, and show and dismiss silently do nothing. The create methods are the only
 * way to build one, and the shorter form supplies the default "加载中" text.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

/**
 * 加载Dialog
 */

public class Progress implements ProgressDialog{

    private static final String CONTENT="加载中";
    private Dialog dialog;

    @Override
    public void show() {
        // The dialog is null when the constructor's context check failed; the isShowing check
        // keeps a repeat call from showing it twice.
        if (dialog!=null){
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if (dialog!=null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    public static ProgressDialog create(Context context){
        return create(context,CONTENT);
    }

    public static ProgressDialog create(Context context,String content){
        return new Progress(context,content);
    }

    private Progress(Context context,String content){
        if (checkContext(context)){
            LayoutInflater inflater=LayoutInflater.from(context);
            View view=inflater.inflate(R.layout.dialog_refresh_data_base,null);
            // An empty or null content keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(content)){
                TextView tv=(TextView)view.findViewById(R.id.loading_msg);
                tv.setText(content);
            }
            dialog=new Dialog(context,R.style.loading_dialog);
            dialog.setCancelable(false);//不可以用"返回键"取消
            dialog.setContentView(view,new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean checkContext(Context context){
        // Rejects null, non-Activity contexts such as the Application, and finishing Activities,
        // because a dialog needs a live Activity window.
        return context!=null&&context instanceof Activity&&!((Activity)context).isFinishing();
    }

}
