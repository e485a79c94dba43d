/*
 * Acts as the launch screen: on creation it records the app start, decides where to go next and
 * posts that choice to mHandler one second later. A downloaded promotion comes first when its data
 * file gives a positive duration and all three density images exist. Otherwise the guide opens
 * when the version check asks for it, and the main screen opens in every other case. Each target
 * is started and this activity finishes, and Back before the delay ends clears the pending
 * message.
 */
package cn.zalsazo.baoxianguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

	private static final String DURATION = "duration";

	/**
	 * Message codes for mHandler; start() picks one and handleMessage maps it to a go method.
	 */
	private static final int GO_HOME = 1000;

	private static final int GO_GUIDE = 1001;

	private static final int GO_GENERANIZE = 1002;

	private static final long START_DELAY_MILLIS = 1000;

	private boolean needShowGuide;

	private String mGeneranizeDuration;

	/**
	 * Each handled case launches its target and finishes this activity. start() posts one of them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_GENERANIZE:
				goGeneralize();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLifecycle.get().onAppStart();
		start();
	}

	/**
	 * Returns the duration text from generalize/data.json only when it converts to a positive
	 * number and the hdpi, xdpi and xxdpi images are all present. An empty or unreadable file, a
	 * non-positive value or a missing image gives null.
	 */
	private String getGeneralizeDuration() {
		String mFilePath = FileUtils.DOWNLOAD_LOCDATA + "/generalize/data.json";
		File file = new File(mFilePath);
		String fileContent = FileUtils.File2String(file);
		if (!TextUtils.isEmpty(fileContent)) {
			try {
				JSONObject jsonobject = new JSONObject(fileContent);
				// JSONObject.get throws JSONException when the key is absent, so a file without a
				// duration reaches the catch block and yields null.
				if (jsonobject.get(DURATION) != null) {
					String duration = jsonobject.get(DURATION).toString();
					if (Utils.String2Int(duration) > 0) {
						File file1 = new File(FileUtils.DOWNLOAD_LOCDATA + "/generalize/hdpi.png");
						File file2 = new File(FileUtils.DOWNLOAD_LOCDATA + "/generalize/xdpi.png");
						File file3 = new File(FileUtils.DOWNLOAD_LOCDATA + "/generalize/xxdpi.png");
						if (file1.exists() && file2.exists() && file3.exists()) {
							return duration;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(getClass().getCanonicalName(), e.toString());
			}
		}

		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes the resume to JPushInterface, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Drops the pending navigation message so that leaving with Back does not open another
		// screen a moment later.
		mHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}

	private void start() {
		// The guide is decided from the version saved by the previous launch, before it is replaced.
		needShowGuide = CheckUtils.checkAppVersion(this);
		mGeneranizeDuration = getGeneralizeDuration();
		SharePreferenceUtils.keepContent(StartActivity.this, "app_version", AndroidUtils.getVersion(this));

		// Delay in milliseconds: a downloaded promo first, then the guide when due, else home.
		mHandler.sendEmptyMessageDelayed(mGeneranizeDuration != null ? GO_GENERANIZE
				: needShowGuide ? GO_GUIDE : GO_HOME, START_DELAY_MILLIS);
	}

	public void goHome() {
		Intent intent = new Intent(StartActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void goGuide() {
		// Saves a fixed version string under lastShowYindao_version before opening the guide.
		SharePreferenceUtils.keepContent(StartActivity.this, "lastShowYindao_version", "1.6.0");
		Intent intent = new Intent(StartActivity.this, GuidePageActivity.class);
		startActivity(intent);
		finish();
	}

	public void goGeneralize() {
		Intent intent = new Intent(StartActivity.this, GeneralizeActivity.class);
		// GeneralizeActivity reads both extras, using duration as its delay and isShowGuide to
		// choose the guide or the main screen next.
		intent.putExtra("duration", mGeneranizeDuration);
		intent.putExtra("isShowGuide", needShowGuide);
		startActivity(intent);
		finish();
	}
}
