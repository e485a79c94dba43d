/*
 * Handles JPush broadcasts by dispatching on the intent action. Registration, custom-message,
 * rich-push and connection-change events are logged, and custom messages are also passed to
 * processCustomMessage. A received notification refreshes data and, when the app is in the
 * foreground, handles its payload at once. An opened notification has its extras handled one
 * second later. Received and opened notifications both end in JpushUtils.handleOps, with the alert
 * text passed only for received ones. The refresh depends on a stored alias, whose prefix decides
 * whether a version check and a family-policy request are made.
 */
package cn.zalsazo.baoxianguanjia.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.List;

/**
 * 自定义 JPush 接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // The notification id is only logged here; nothing else in this branch uses it.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            acceptMessage(context, bundle);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            jump(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Does nothing unless an alias is stored. An alias that splits on '_' into exactly two parts
     * refreshes messages, and a "01" prefix also triggers the version check. For example "01_7"
     * does both, "02_7" only refreshes messages, and "7" skips both but still reaches the
     * foreground check below.
     */
    private void acceptMessage(final Context context, Bundle bundle) {
        String alias = SharePreferenceUtils.readString(context, "alias");
        if (!TextUtils.isEmpty(alias)) {
            String[] split = alias.split("_");
            if (split.length == 2) {
                if ("01".equals(split[0])) {
                    ApiModel.create().checkVersion().subscribe(new ResponseSubscriber<UpdateVersionBean>() {
                        @Override
                        public void onNext(UpdateVersionBean updateVersionBean) {
                            Policy policy = new Policy();
                            policy.checkVersion(updateVersionBean.data.getP_version());
                            // The image request is nested inside onNext, so it is sent only after
                            // the version response has been applied to Policy; its result is
                            // ignored.
                            ApiModel.create().getFamilyPolicyImage(OKHttpManager.generalizeBaseParams(context)).subscribe(new ResponseSubscriber<Object>() {
                                @Override
                                public void onNext(Object o) {
                                }
                            });
                        }
                    });
                }
                Message message = new Message();
                message.updateFromWeb();
            }


            // This sits outside the two-part check, so any non-empty alias reaches it. When the
            // app is in the foreground, all shown notifications are cleared and the payload is
            // handled immediately.
            if (!AppLifecycle.get().getRunInBackground()) {

                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);


                JPushInterface.clearAllNotifications(context);
                JpushUtils.handleOps(context, extras, alert);
            }

        }

    }

    public void jump(final Context context, final Bundle bundle) {
        // new Handler() binds to the Looper of the calling thread, so the runnable runs on that
        // thread after 1000 ms; the alert is passed as null, unlike in acceptMessage.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JpushUtils.handleOps(context, extra, null);
            }
        };
        handler.postDelayed(runnable, 1000);

    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }


    /**
     * 判断顶部activity是否为指定类
     */
    private boolean getTopActivityName(Context context, Class cls) {
        // Only the single most recent task is queried and its top activity is compared by fully
        // qualified class name; a null or empty list, a missing top activity or any exception all
        // give false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list != null) {
            try {
                if (!list.isEmpty() && null != list.get(0).topActivity) {
                    ComponentName componentName = list.get(0).topActivity;
                    if (componentName.getClassName().equals(cls.getName())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}
