/*
 * Converts dp and sp to pixels, reads screen metrics and shows or hides the soft keyboard, with
 * every method static and stateless; each call reads the given Context's resources or system
 * services, so results follow the current density, font scale and focus.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸与软键盘
 */
public class WindowUtils {

    private WindowUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so sp values grow with it while dp
        // values do not.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Top of the activity's visible frame; 0 before the window is laid out.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * {x, y} of the view on screen.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static void showSoftInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method is shown for a view that holds focus.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * With a null view, hides the keyboard of the activity's focused view.
     */
    public static void hideInputMethod(Context context, View view) {
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        // A null view from a Context that is not an Activity, or an Activity with nothing focused,
        // makes this a no-op.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
