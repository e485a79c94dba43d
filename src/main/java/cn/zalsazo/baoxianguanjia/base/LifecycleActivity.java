/*
 * Base activity that registers each instance with the application, tracks whether the app is in
 * the foreground and records page-view statistics. Started activities are counted in a shared
 * field on the application: onStart reports the app to the foreground when the count is zero or
 * below, then increments it. onStop decrements the count, and when it reaches zero it records the
 * use time and reports the app to the background. Each resume records a page view with the page
 * name and stack depth. onPause stores the class name as the last paused activity, which the depth
 * adjustment reads.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.Date;

public class LifecycleActivity extends FragmentActivity
{
    /**
     * Set in onRestart. It is cleared only when statistics applies the stack-depth decrement.
     */
    private boolean isRestart = false;
    public BXApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = BXApplication.getApplication();
        application.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        statistics();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This check must run before the increment below, because it tests for a count of zero or
        // less.
        notifyIfFromBackground();

        application.mActivityCount++;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestart = true;
    }

    /**
     * 判断app是否从后台恢复
     */
    private void notifyIfFromBackground() {
        // Example: the first start of a class whose name contains MainActivity is not reported as
        // a foreground return. After a restart, the same class is reported.
        boolean isMainPage = getClass().getName().contains("MainActivity") && !isRestart;
        if (!isMainPage && application.mActivityCount <= 0) {
            AppLifecycle.get().onAppForeground();
        }
    }

    protected String H5Activity() {
        // An empty name means no page-view statistic is recorded. Subclasses return a page name to
        // opt in.
        return "";
    }

    public void statistics(String h5PageName) {
        String mActivityName = this.getClass().getName();
        // This keeps only the simple class name, so a.b.WebViewActivity becomes WebViewActivity.
        mActivityName = mActivityName.substring(mActivityName.lastIndexOf(".") + 1 , mActivityName.length());

        if(TextUtils.isEmpty(h5PageName)){
            h5PageName = H5Activity();
        }

        /**
         * 获取栈层数
         */
        int length = 0;
        // Depth counts each BaseActivity as its own getPageCount and every other activity as 1.
        // Example: two plain activities and one BaseActivity reporting 3 give a depth of 5.
        for (int i = 0; i < application.getActivityList().size(); i++) {
            Activity activity = application.getActivityList().get(i);
            if(activity instanceof BaseActivity){
                BaseActivity basicActivity = (BaseActivity)activity;
                length += basicActivity.getPageCount();
            }else {
                length ++ ;
            }
        }

        // 重新回到前台且上次暂停的不是本页面时，栈层数减一
        if (isRestart && application.LAST_PAUSE_ACTIVITY != null && !getClass().getName().equals(application.LAST_PAUSE_ACTIVITY)) {
            isRestart = false;
            length -- ;
        }

        // The statistic is only sent when a page name is known, either passed in or taken from
        // H5Activity.
        if (!TextUtils.isEmpty(h5PageName)) {
            ClickStatisticsUtils.statisticClick(this,mActivityName,length,h5PageName);
        }

    }

    public void statistics() {
        statistics(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.LAST_PAUSE_ACTIVITY = getClass().getName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        application.mActivityCount--;
        if (application.mActivityCount <= 0) {
            // If no start time was stored, the current time is used, so the recorded span is about
            // zero.
            Long startTime = SharePreferenceUtils.readLong(this, "use_start_time", new Date().getTime());//使用时间开始
            ClickStatisticsUtils.recordUseTime(startTime,new Date().getTime());

            AppLifecycle.get().onAppBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeActivity(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        switch (level) {
            /**
             * 界面隐藏或内存紧张时
             */
            case TRIM_MEMORY_UI_HIDDEN:
            // Both trim levels clear the whole in-memory image cache.
            case TRIM_MEMORY_MODERATE:
                // 清除缓存中全部内容
                application.imageLoader.clearMemoryCache();
                break;
        }
    }

    private void registerLoadingDialogSubscriber() {
    }
}
