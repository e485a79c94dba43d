/*
 * Feedback screen. The send button asks the presenter to submit, and the presenter reads the text
 * through getContent. When the presenter calls onSubmitCallback, a confirmation dialog appears,
 * and tapping it dismisses the dialog and closes the activity.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.user.presenter.FeedBackPresenter;
import cn.zalsazo.baoxianguanjia.user.view.FeedBackView;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

public class FeedBackActivity extends MvpActivity<FeedBackPresenter> implements FeedBackView {
	protected static final String TAG = "BXDD/FeedBackActivity";

	private EditText etContents;
	private TextView sendIdea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		setLeft(true, true,"意见反馈");
		etContents = (EditText) findViewById(R.id.et_contents);
		sendIdea = (TextView) findViewById(R.id.send_idea);
		sendIdea.setOnClickListener(this);
		enableSystemBarTint();
	}

	@Override
	protected FeedBackPresenter createPresenter() {
		FeedBackPresenter feedBackPresenter=new FeedBackPresenter();
		feedBackPresenter.attachView(this);
		return feedBackPresenter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.send_idea:
				// The presenter pulls the text itself through getContent, so nothing is passed
				// here.
				mvpPresenter.feedBack();
				break;
		}
	}
	private void showDialog(){
		View view = inflater.inflate(R.layout.vertical_muti_text, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		tv2.setText("我们将会在3—5个工作日联系您，请耐心等待。");
		tv1.setText("发送成功");
		// The button listener dismisses the dialog before finishing, so no dialog outlives the
		// activity.
		DialogUtils.showDialog(context, "提示", view, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog();
				finish();
			}
		},true);
	}

	@Override
	public String getContent() {
		// Returns the raw text without trimming. It is an empty string when nothing was typed.
		return etContents.getText().toString();
	}

	@Override
	public void onSubmitCallback() {
		showDialog();
	}
}
