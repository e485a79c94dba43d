/*
 * Shows the about screen: the app version text, a row that opens the user agreement, and a
 * new-version badge. The badge's visibility follows the result of an update check started while
 * the views are set up in onCreate.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateHelper;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateInfoBean;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

public class AboutUsActivity extends BaseActivity {
	private LinearLayout userProtocol;// 用户协议行
	private ImageView updateHintTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		enableSystemBarTint();
        setLeft(true, true, "关于益保险");
		initviews();
	}

	/**
	 * 初始化view
	 *
	 */
	private void initviews() {
		userProtocol = (LinearLayout) findViewById(R.id.user_protocol);
		// Clicks on the agreement row are handled by onClick in this activity.
		userProtocol.setOnClickListener(this);
		TextView bxddVersion = (TextView) findViewById(R.id.bxdd_version);
		bxddVersion.setText(AndroidUtils.getVersion(context));
		updateHintTv = (ImageView) findViewById(R.id.new_version);
		//请求版本是否更新
		UpdateHelper.getHelper().requestVersionInfo(this, new UpdateHelper.OnRequestVersionResultListener() {
			@Override
			public void onRequestResult(UpdateInfoBean updateInfo, boolean isNeed2Update) {
				// The badge is shown only when the update check reports that a newer version
				// should be installed.
				if (isNeed2Update){
					updateHintTv.setVisibility(View.VISIBLE);
				}else {
					updateHintTv.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_protocol:  //点击用户协议
			Intent intent = new Intent(this,UserProtocolActivity.class);
			// With no break this falls into default, which does nothing more.
			startActivity(intent);
		default:
			break;
		}
	}
}
