/*
 * Base activity for screens that use the native ActionBar. onCreate caches the inflater, the
 * application and the shared greenDAO session, then puts the custom actionbar_layout in place and
 * keeps its left, middle and right views. These views stay null if the bar is disabled or missing,
 * so every title and button setter checks them first. When a subclass implements Initialization,
 * onPostCreate calls its views, listener and data steps in that order. Other helpers redirect to
 * login, tint the status bar, and show loading dialogs and toasts.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.greendao.database.DaoSession;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * description: corepage框架的基类，继承自BaseCoreActivity等等，实现了一些基本的功能
 */
public abstract class BaseActivity extends BaseCoreActivity implements
        View.OnClickListener, ComponentCallbacks2 {
	/**
	 * These views come from the custom action bar and are null when initActionBar returns early.
	 */
	protected ImageView arrow;
	protected TextView rightText;
	protected ImageView rightImg;
	protected TextView mMiddleTv;
	protected Handler handler;
	/**
	 * When set, a tap on the back area calls this listener instead of finish().
	 */
	protected View.OnClickListener onBack;
	protected BXApplication application;
	protected int actionBarHeight;
	protected LayoutInflater inflater;
	protected ActionBar mActionBar;
	private View mActionBarContainer;
	/**
	 * Set to false only by disableActionBar, which has to run before initActionBar reads it in
	 * onCreate.
	 */
	private boolean mEnableActionBar = true;
    protected Context context;
	protected DaoSession daoSession;
	protected LinearLayout backLayout;

	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		application = (BXApplication) getApplication();
        // The session is the process-wide singleton, so every activity shares one database
        // session.
        daoSession = BXApplication.getDaoSession(this);
		initActionBar();
        context = this;
	}


	/* 不调用super，不保存页面状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

    /**
     * 未登录时跳转到登录页并关闭当前页面
     */
    protected void checkIsLogin(){
        // Reads the login flag from the application; finish() removes this page, so going back
        // from the login screen does not return to it.
        if(!application.isLogin){
            Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

	/**
	 * An empty default, so subclasses can pass this as a listener and override only what they
	 * need.
	 */
	@Override
	public void onClick(View v) {}


	/***************************************
	 * 在onPostCreate之前，所有进行初始化(setContentView)已经完成
	 *
	 *
	 **************************************/
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after onCreate and onStart, so views set with setContentView already exist when
		// onInitViews runs.
		if (this instanceof Initialization) {
			Initialization mInit = (Initialization) this;
			mInit.onInitViews();
			mInit.onInitListener();
			mInit.onInitData();
		}
	}

	@TargetApi(19)
	public void enableSystemBarTint() {
		enableSystemBarTint(R.color.theme_color);
	}

	public void enableSystemBarTint(int color) {
		// Does nothing below API 19, so the one-argument call is safe on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarAlpha(1.0f * 255);
			tintManager.setStatusBarTintColor(getResources().getColor(color));
			// The translucent status lays the window from its top: keep the content below the tint and the action bar,
			// and the action bar below the tint (content's parent holds the action bar too).
			SystemBarTintManager.SystemBarConfig bars = tintManager.getConfig();
			View content = findViewById(android.R.id.content);
			// mActionBar is filled in onCreate, so this must be called after super.onCreate;
			// before that, the content is padded only by the status bar height.
			if (mActionBar != null) {
				((View) content.getParent()).setPadding(0, bars.getStatusBarHeight(), 0, 0);
			}
			content.setPadding(0, mActionBar != null ? bars.getActionBarHeight() : bars.getStatusBarHeight(), 0, 0);
		}
	}

	/**
	 * 初始化actionBar
	 */
	protected void initActionBar() {
		if (!mEnableActionBar) {
			return;
		}
		mActionBar = getActionBar();
		if (mActionBar == null){// Activity.getActionBar()可能返回null
			return;
		}
		mActionBar.setCustomView(R.layout.actionbar_layout);
		mActionBarContainer = mActionBar.getCustomView().findViewById(R.id.actionbar_main);
		arrow = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.left_arrow);
		rightText = (TextView) mActionBar.getCustomView().findViewById(
				R.id.right_text);
		rightImg = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.right_img);
		mMiddleTv = (TextView) mActionBar.getCustomView().findViewById(
				R.id.middle_text);
		backLayout = (LinearLayout) mActionBar.getCustomView().findViewById(
				R.id.btn_back);
		// This is the height from the custom view's layout params, which can be a size constant
		// rather than a pixel value, depending on actionbar_layout.
		actionBarHeight = mActionBar.getCustomView().getLayoutParams().height;
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
	}

	public void disableActionBar() {
		if(mActionBar != null){
			// mActionBar is set inside onCreate, so this succeeds only when called before
			// super.onCreate, which is also when requestWindowFeature must run.
			throw new IllegalStateException("you must call this before onCreated() method!");
		}
		mEnableActionBar = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	public void setTitlColor(int colorId){
		// Does nothing when there is no action bar.
		if(mActionBarContainer!=null){
			mActionBarContainer.setBackgroundColor(getResources().getColor(colorId));
		}
	}

	/**
	 * 设置title（在actionBar的中间位置）
	 * 
	 * @param str
	 */
	public void setTitle(final String str) {
		// Posts to the UI thread so background threads can call it; on the UI thread,
		// runOnUiThread runs the update at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMiddleTv != null) {
					mMiddleTv.setVisibility(View.VISIBLE);
					mMiddleTv.setText(str);
				}
			}
		});
	}


	/**
	 * 设置title（在actionBar的左边位置）
	 * 
	 * @param isBack
	 *            左边返回键的显示状态(true:显示)
	 * @param isTv
	 *            title的显示状态(true:显示)
	 * @param title
	 *            左边的title内容
	 */
	public void setLeft(boolean isBack, boolean isTv, String title) {
		// The back area is only touched when the arrow view was found.
		if (arrow != null) {
			if (isBack) {
				backLayout.setVisibility(View.VISIBLE);
				backLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: with onBack left null, a tap on the back area simply closes
						// this activity.
						if (onBack != null) {
							onBack.onClick(v);
						} else {
							finish();
						}
					}
				});
			} else {
				// Only the arrow is hidden; the back area keeps any listener it was given before.
				arrow.setVisibility(View.GONE);
			}
		}
		if (mMiddleTv != null) {
			if (isTv) {
				mMiddleTv.setVisibility(View.VISIBLE);
				// A null title shows the middle text but keeps its old text.
				if (title != null) {
					mMiddleTv.setText(title);
				}
			} else {
				mMiddleTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取actionBar的左侧布局
	 * @return 
	 */
	public View getLeft(){
		return backLayout;
	}
	/**
	 * 设置右侧按钮（图标按钮）
	 * @param text 按钮的文字
	 * @param imgId 按钮的图标ID
	 * @param listener
	 */
	public void setRight(String text, int imgId,
			View.OnClickListener listener) {
		// Unlike the other overloads, this one puts the listener on the right_layout container
		// found through the activity and shows both the icon and the text. That view must exist,
		// because it is cast and used with no null check.
		RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.right_layout);
		rl_right.setOnClickListener(listener);

		if (rightImg != null) {
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(imgId);
		}
		if (rightText != null) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(text);
		}
	}
	/**
	 * 设置右侧按钮（图标按钮）
	 * @param imgId 图标ID
	 * @param listener
	 */
	public void setRight(int imgId,
			View.OnClickListener listener) {
		//把文字隐藏，显示图标，并设置点击事件
		if (rightImg != null) {
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(imgId);
			rightImg.setOnClickListener(listener);
		}
		if (rightText != null) {
			// INVISIBLE rather than GONE, so the hidden text still takes up its space and the icon
			// stays in place.
			rightText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置右侧按钮（文字按钮）
	 * @param text 按钮的文字
	 * @param listener 点击事件
	 */
	public void setRight(String text, View.OnClickListener listener) {
		//显示右侧按钮，并设置文字，设置点击事件
		if (this.rightText != null) {
			this.rightText.setVisibility(View.VISIBLE);
			this.rightText.setText(text);
			this.rightText.setOnClickListener(listener);
		}
		//隐藏图标按钮
		if (rightImg != null) {
			// Hidden with INVISIBLE, so the text button keeps the icon's space beside it.
			rightImg.setVisibility(View.INVISIBLE);
		}
	}


    public void back() {

    }

	/**
	 * Returns this activity, for code that only needs a Context for its views.
	 */
	public Context getViewContext(){
		return this;
	}

    /**
     * 显示加载中的dialog提示
     * @param msg
     */
    public void showLoading(String msg){
        // Opens a progress dialog owned by this activity.
        ProgressDialogUtil.show(BaseActivity.this, msg);
    }

    /**
     * 显示toast
     * @param msg
     */
    public void toast(final String msg){
        // Null or empty messages are dropped, so no blank toast is shown.
        if(!TextUtils.isEmpty(msg))
        ToastUtils.show(BaseActivity.this, msg);
    }

}
