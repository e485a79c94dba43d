// Stand-in for the Umeng share SDK (not served here): no platform app is opened, so there are no
// activity results to hand on.
package com.umeng.socialize;

import android.content.Intent;

public class UMShareAPI {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
