package cn.zalsazo.baoxianguanjia.corepage.core;

import android.content.Context;

/**
 * Process-wide set-up of the page framework, done once from Application.onCreate.
 */
public class CoreConfig {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
