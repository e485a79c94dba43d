/*
 * Runs the user-center screen. Each time the fragment resumes, it reads the login state from the
 * application object and the stored "login_type" preference. It then fills in the name, phone and
 * avatar, and chooses whether the security-center row or the bind-phone row is visible. One click
 * handler sends logged-out users to the login screen, except for the about row and the header
 * message icon. The security center goes through the presenter, which answers through
 * onSecurityCallback with a URL that opens as a web page.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.CardBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MessageActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateHelper;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateInfoBean;
import cn.zalsazo.baoxianguanjia.user.presenter.UserCenterPresenter;
import cn.zalsazo.baoxianguanjia.user.view.UserCenterView;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.CircularImageNormal;

import com.umeng.soexample.shareutils.UMShareHelper;

public class MineFragment extends MvpFragment<UserCenterPresenter> implements UserCenterView {
    private TextView tvName, tvPhone;
    private CircularImageNormal userHeading;

    private ImageView tipVersion;
    private LinearLayout mSecurityCenter;
    private View mBindMobileView;
    public static final int UPDATE_INTEGRATION = 100;

    private UMShareHelper mShareHelper;
    private CardBean mCardBean;

    @Override
    public void onInitViews() {
        setTitle("个人中心");
        // Kept so that onActivityResult can pass activity results to the sharing API.
        mShareHelper = new UMShareHelper(mActivity);
        tvName = (TextView) findViewById(R.id.wode_name);
        tvPhone = (TextView) findViewById(R.id.wode_accountnum);
        findViewById(R.id.header_back_ib).setVisibility(View.INVISIBLE);
        userHeading = (CircularImageNormal) findViewById(R.id.wode_header_img);
        mSecurityCenter = (LinearLayout) findViewById(R.id.ll_security_center);
        mBindMobileView = findViewById(R.id.ll_bind_mobile);
        tipVersion = (ImageView) findViewById(R.id.tip_version);
        // Runs once per view setup, not on resume. The callback shows the new-version marker when
        // an update is needed and hides it otherwise.
        UpdateHelper.getHelper().requestVersionInfo(mActivity, new UpdateHelper.OnRequestVersionResultListener() {
            @Override
            public void onRequestResult(UpdateInfoBean updateInfo, boolean isNeed2Update) {
                if (isNeed2Update) {
                    tipVersion.setVisibility(View.VISIBLE);
                } else {
                    tipVersion.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens (login, profile edits,
        // bindings) show up when the user comes back.
        onInitData();

    }

    @Override
    public void onInitData() {
        if (application.isLogin) {//已登陆
            // A missing preference reads as 0, which falls into the else branch: the bind-phone
            // row is shown and the security center is hidden.
            int loginType = SharePreferenceUtils.readInt(mActivity, "login_type", 0);
            if (loginType == 1 || loginType == 3) {//登录类型为1或3时显示安全中心
                // The visibility checks only skip redundant calls; the end state is the same as
                // setting both rows directly.
                if (mBindMobileView.getVisibility() == View.VISIBLE) {
                    mBindMobileView.setVisibility(View.GONE);
                }
                if (mSecurityCenter.getVisibility() == View.GONE) {
                    mSecurityCenter.setVisibility(View.VISIBLE);
                }

            } else {
                mSecurityCenter.setVisibility(View.GONE);
                mBindMobileView.setVisibility(View.VISIBLE);
            }
            if (tvName.getVisibility() == View.GONE) {
                tvName.setVisibility(View.VISIBLE);
            }
            tvName.setText(DataManager.getUserName(mActivity));

            tvPhone.setText(Utils.getString(DataManager.getUserInfo(mActivity).Mobile));

            // Uses the avatar bitmap cached on the application object when there is one, and the
            // default drawable otherwise.
            if (application.headerImg != null) {
                userHeading.setImageBitmap(application.headerImg);
            } else {
                userHeading.setImageResource(R.drawable.number_touxiang_user);
            }
        } else {//未登陆

            // Clears the presenter's signed flag so that no signed state carries over after
            // logout.
            mvpPresenter.isSigned = false;
            tvName.setVisibility(View.GONE);
            tvPhone.setText("未登录");

            userHeading.setImageResource(R.drawable.number_touxiang_user);
        }
        // The message icon is refreshed whether or not the user is logged in, because messages
        // stay reachable when logged out.
        onMessageChanged();
    }

    @Override
    public void updateUI(Bundle bundle) {
        onInitData();
    }

    @Override
    public void onInitListener() {

        // The header message icon gets its listener in onMessageChanged through setRightImg, not
        // here.
        findViewById(R.id.ll_feed_back).setOnClickListener(this);
        findViewById(R.id.user_jiatingyunbaodan).setOnClickListener(this);
        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.ll_about_daidai).setOnClickListener(this);
        mBindMobileView.setOnClickListener(this);
        mSecurityCenter.setOnClickListener(this);
    }


    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onClick(View view) {
        // For example, a logged-out user who taps the profile row lands on LoginActivity, while
        // tapping the about row still opens AboutUsActivity.
        if (!application.isLogin && view.getId() != R.id.ll_about_daidai && view.getId() != R.id.header_right_iv) {//只有关于和消息可以跳过登陆
            Intent intent = new Intent(mActivity, LoginActivity.class);
            startActivity(intent);
        } else {
            switch (view.getId()) {
                case R.id.user_info:
                    Intent aintent = new Intent(mActivity, UserInfoActivity.class);
                    startActivity(aintent);
                    break;
                case R.id.user_jiatingyunbaodan:
                    Intent intent_yunbaodan = new Intent(mActivity, FamilyCloudPolicyActivity.class);
                    startActivity(intent_yunbaodan);
                    break;
                case R.id.ll_bind_mobile://绑定手机号码
                    // An empty bindMobile opens the page in bind mode with only the type.
                    // Otherwise it opens in change mode and also passes the current number, which
                    // is why the bundle is sized 1 or 2.
                    String phone = (DataManager.getUserInfo(mActivity)).bindMobile;
                    CoreSwitchBean switchBean = new CoreSwitchBean("BindMobileFirstInPage", BindPhoneNumFragment.class);
                    Bundle bundle ;
                    if (TextUtils.isEmpty(phone)){
                        bundle = new Bundle(1);
                        bundle.putInt("type",BindPhoneNumFragment.TYPE_BING);
                    }else{
                        bundle = new Bundle(2);
                        bundle.putInt("type",BindPhoneNumFragment.TYPE_CHANGE);
                        bundle.putString("phone",phone);
                    }
                    switchBean.setBundle(bundle);
                    // Added to the back stack so that pressing back returns to this screen.
                    switchBean.setAddToBackStack(true);
                    ((BaseActivity)mActivity).startActivity(switchBean);
                    break;
                case R.id.ll_security_center://安全中心
                    // The presenter resolves the target and reports it to onSecurityCallback.
                    mvpPresenter.goSecurityCenter();
                    break;
                case R.id.ll_feed_back:
                    Intent fintent = new Intent(mActivity, FeedBackActivity.class);
                    startActivity(fintent);
                    break;
                case R.id.ll_about_daidai:
                    Intent intent = new Intent(mActivity, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.header_right_iv:
                    Intent intent1 = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the share API, whatever its request code.
        mShareHelper.getShareAPI().onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected UserCenterPresenter createPresenter() {
        UserCenterPresenter presenter=new UserCenterPresenter();
        // The view is attached before the presenter is handed back, so presenter callbacks can
        // reach this fragment.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onSecurityCallback(String url) {
        CoreSwitchBean  switchBean = DataManager.createWebCoreSwitchBean("SafeCenterPage", url, "安全中心");
        // Adds two flags to the bundle that createWebCoreSwitchBean built for the web page.
        switchBean.getBundle().putBoolean("intent_isbackonce",false);
        switchBean.getBundle().putBoolean("checkHijack",true);
        ((BaseActivity)mActivity).startActivity(switchBean);

    }

    @Override
    public void onMessageChanged() {
        // Stops when the fragment is not attached, so no icon is set on a detached fragment.
        if(!isAdded()){
            return;
        }
        int messageNum = DBHelper.getUnReadMessagenNum();
        int res;
        // Any unread count above zero uses the highlighted icon; zero uses the default one.
        if (messageNum > 0) {
            res = R.drawable.icon_xiaoxi_selected;
        } else {
            res = R.drawable.icon_xiaoxi_default;
        }
        setRightImg(res, this);
    }
}
