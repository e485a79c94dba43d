package cn.zalsazo.baoxianguanjia.view.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.Utils;

/**
 * Bottom popup offering "take photo" and "choose photo" (plus "choose file" for web file
 * choosers). A row click closes the popup and passes the row, whose id is R.id.tv_take_photo,
 * R.id.tv_choose_photo or R.id.tv_choose_file, to the caller's listener.
 * It holds its PopupWindow rather than extending it, so showAtLocation has only the View
 * overload and a call with findViewById(...) as its anchor is not ambiguous.
 */
public class SelectPicPopupWindow {

    private Activity mActivity;
    private PopupWindow mPopup;

    public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        mActivity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createRow(R.id.tv_take_photo, "拍照", itemsOnClick));
        content.addView(createRow(R.id.tv_choose_photo, "从相册选择", itemsOnClick));
        // Any kind of file is only offered to a web page's file chooser.
        if (itemsOnClick instanceof ProgressWebView.FileOperateListener) {
            content.addView(createRow(R.id.tv_choose_file, "选择文件", itemsOnClick));
        }
        content.addView(createRow(View.NO_ID, "取消", null));

        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for taps outside the popup to close it.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    private TextView createRow(int id, String text, final View.OnClickListener listener) {
        TextView row = new TextView(mActivity);
        row.setId(id);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER);
        int padding = Utils.dip2px(mActivity, 14);
        row.setPadding(0, padding, 0, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return row;
    }

    /**
     * Shows the popup at the bottom of the activity's window.
     */
    public void show() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopup.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopup.setOnDismissListener(listener);
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
