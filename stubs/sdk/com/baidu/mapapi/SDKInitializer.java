// Stand-in for the Baidu map SDK (not served here): initialisation has nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
