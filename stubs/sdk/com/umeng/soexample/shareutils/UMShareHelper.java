// Stand-in for the Umeng share helper (not served here): no platform signs anyone in, so sign-in
// ends in onCancel, unless a test hands over a third-party user with setSignedInUser.
package com.umeng.soexample.shareutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareHelper {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static Map<String, String> signedInUser;

    private final UMShareAPI shareAPI = new UMShareAPI();

    public UMShareHelper(Context context) {
    }

    /** The user every platform hands over from now on; a null uid means nobody is signed in. */
    public static void setSignedInUser(String uid, String name, String iconUrl) {
        if (uid == null) {
            signedInUser = null;
            return;
        }
        Map<String, String> user = new HashMap<>();
        user.put("uid", uid);
        user.put("openid", uid);
        user.put("name", name);
        user.put("profile_image_url", iconUrl);
        user.put("headimgurl", iconUrl);
        signedInUser = user;
    }

    public void doOauthVerify(SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    public UMShareAPI getShareAPI() {
        return shareAPI;
    }

    /** Like the SDK, the answer comes back later on the main thread. */
    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> user = signedInUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, new HashMap<>(user));
                }
            }
        });
    }
}
