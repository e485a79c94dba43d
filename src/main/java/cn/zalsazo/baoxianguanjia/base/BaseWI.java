/*
 * Popup contract: expose its PopupWindow, show it against a parent view, and dismiss it.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.view.View;
import android.widget.PopupWindow;

public interface BaseWI {
    PopupWindow getWindow();

    void show(View parent);

    void dismiss();
}
