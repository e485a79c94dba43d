/*
 * Shows a downloaded promotional image full screen, then moves on to the guide pages or the main
 * screen and closes itself. The image file is chosen by screen density and decoded to the window
 * size kept in BXApplication. The delay before moving on comes from the launching intent and is
 * scheduled on mHandler, and onBackPressed clears it so that leaving early cancels the onward
 * launch.
 */
package cn.zalsazo.baoxianguanjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

public class GeneralizeActivity extends Activity {

	private ImageView mImageView;

	private Bitmap mBitmap;

	/**
	 * Set from the intent extra; gogo reads it to choose between the guide and the main screen.
	 */
	private boolean isShowGuide = false;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		mImageView = (ImageView) findViewById(R.id.start_image);
		findViewById(R.id.start_main).setBackgroundColor(getResources().getColor(R.color.white));
		BXApplication application = (BXApplication) getApplication();

		float density = application.density;
		// Density picks the file: a density of 1.0 or less uses hdpi.png, 1.5 or 2.0 uses
		// xdpi.png, and 3.0 uses xxdpi.png.
		if (density <= 1) {
			mBitmap = ImageUtils.decodeFromFile(GeneralizeActivity.this, FileUtils.DOWNLOAD_LOCDATA
					+ "/generalize/hdpi.png", application.windowWidth, application.windowHeight, true);
		} else if (density > 1 && density <= 2) {
			mBitmap = ImageUtils.decodeFromFile(GeneralizeActivity.this, FileUtils.DOWNLOAD_LOCDATA
					+ "/generalize/xdpi.png", application.windowWidth, application.windowHeight, true);
		} else {
			mBitmap = ImageUtils.decodeFromFile(GeneralizeActivity.this, FileUtils.DOWNLOAD_LOCDATA
					+ "/generalize/xxdpi.png", application.windowWidth, application.windowHeight, true);
		}

		// If decoding yields no bitmap, the image view keeps whatever the layout gives it.
		if (mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);
		}

		Intent intent = getIntent();
		if (intent == null) {
			gogo();
		} else {
			String duration = intent.getStringExtra("duration");
			isShowGuide = intent.getBooleanExtra("isShowGuide", false);
			// The duration extra is converted with Utils.String2Int and used as the postDelayed
			// delay in milliseconds.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					gogo();
				}
			}, Utils.String2Int(duration));
		}
	}

	@Override
	public void onBackPressed() {
		mHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}

	private void gogo() {
		if (isShowGuide) {
			Intent intent = new Intent(GeneralizeActivity.this, GuidePageActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(GeneralizeActivity.this, MainActivity.class);
			startActivity(intent);
		}
		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

}
