/*
 * Shows the signed-in user's medical insurance cards in a list and routes every action on that
 * screen to other screens. MedicalPresenter supplies the list adapter and calls back through the
 * MedicalView methods to open the verification dialog, the rename screen or the detail screen. A
 * refresh request that arrives in updateUI before onInitData has run is parked in mUpdateBundle
 * and replayed once the list is wired up. onInitViews reads the inflater saved by setContentView,
 * so setContentView must run first. onResume switches between the login prompt and a fresh reload.
 */
package cn.zalsazo.baoxianguanjia.medical;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.MedicalBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.dialog.VerifyDialog;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.medical.presenter.MedicalPresenter;
import cn.zalsazo.baoxianguanjia.medical.view.MedicalView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.tools.MedicalDrugsActivity;
import cn.zalsazo.baoxianguanjia.tools.MedicalNetworkActivity;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.MedicalAgencyActivity;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

public class MedicalFragment extends MvpFragment<MedicalPresenter> implements MedicalView{
    private LinearLayout bottomLayout;
    private ListView mListView;
    private LinearLayout noLoginLayout;
    private TextView mMiddleTv;
    private TextView rightText;
    /**
     * Holds a refresh request that arrived before the view was ready; onInitData replays it and
     * then sets this back to null.
     */
    private Bundle mUpdateBundle;

    private LayoutInflater inflater;
    /**
     * mTitle and mType record the mode last chosen for AddOrSearchMedicalActivity and are sent as
     * its title and type extras.
     */
    private String mTitle;
    private String mType;

    private VerifyDialog mVerifyDialog;
    private PopupWindow popupWindow;

    /**
     * Becomes true only at the end of onInitData; until then updateUI stores requests instead of
     * calling the presenter.
     */
    private boolean isViewInit = false;
    /**
     * Request code used only by gotoChangeName; the add and detail screens are started with
     * request code 0.
     */
    public static final int REQUEST_CHANGE_NAME = 1;

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Kept for later use: onInitViews inflates the list footer with it and showPopWindow
        // inflates the popup with it.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_medical,null);
    }

    @Override
    public void onInitViews() {
        // The footer is inflated on its own because it is not part of the fragment layout;
        // onInitListener wires its add button.
        bottomLayout = (LinearLayout) inflater.inflate(R.layout.medical_bottom,null);
        mListView = (ListView) findViewById(R.id.medical_type_list);
        noLoginLayout = (LinearLayout) findViewById(R.id.no_login_layout);
        rightText = (TextView) findViewById(R.id.righttext);
        mMiddleTv = (TextView) findViewById(R.id.middle_text);
        mMiddleTv.setText("我家的医保卡");
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /**
     * Opens this page through a CoreSwitchBean that is added to the back stack; the context is
     * cast to BaseActivity, so any other context throws ClassCastException.
     */
    public static void start(Context context, Bundle bundle){
        CoreSwitchBean bean = new CoreSwitchBean("HealthInsurancePage", MedicalFragment.class);
        bean.setBundle(bundle);
        bean.setAddToBackStack(true);
        ((BaseActivity)context).startActivity(bean);
    }

    @Override
    public void onInitListener() {
        rightText.setOnClickListener(this);
        findViewById(R.id.medical_login).setOnClickListener(this);
        findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.medical_search_amount).setOnClickListener(this);
        findViewById(R.id.medical_no_data_bottom_add).setOnClickListener(this);
        bottomLayout.findViewById(R.id.medical_bottom_add).setOnClickListener(this);
    }

    @Override
    public void updateUI(Bundle bundle) {
        super.updateUI(bundle);
        // Only a bundle with a non-empty "RefreshId" triggers a refresh; a null bundle or an empty
        // id does nothing beyond the super call.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("RefreshId"))){
            if(isViewInit) {
                mvpPresenter.refreshFromMessage(bundle.getString("RefreshId"));
            }else {
                // Only the latest early request is kept, because a second one overwrites the first
                // before it can be replayed.
                mUpdateBundle = bundle;
            }
        }
    }

    @Override
    public void onInitData() {
        mVerifyDialog = VerifyDialog.Manager.createDialog(mActivity,"2");
        // The empty header is added with isSelectable false, and header and footer go in before
        // setAdapter, which older ListView versions require.
        mListView.addHeaderView(new View(getActivity()),null,false);
        mListView.addFooterView(bottomLayout);
        // The no-data layout takes the list's place while the adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.medical_cardlist_no_data_layout));
        mListView.setAdapter(mvpPresenter.getAdapter());
        isViewInit = true;
        // Replays the request parked by updateUI, now that the adapter is attached.
        if (mUpdateBundle != null){
            mvpPresenter.refreshFromMessage(mUpdateBundle.getString("RefreshId"));
            mUpdateBundle = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a null application neither view changes.
        if (application != null) {
            if (!application.isLogin) {
                mListView.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            } else {
                // Reloads on every resume while logged in, so returning from the login, add or
                // detail screens refreshes the list.
                mvpPresenter.reloadData();
                noLoginLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.btn_back:
                // When this is the only tracked activity, MainActivity is opened first so that
                // finishing does not leave the app with no screen.
                if (application.getActivityList().size() <= 1) {
                    intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
                break;
            case R.id.medical_search_amount:
                // The fast-double-click check stops a quick second tap from opening the screen
                // twice.
                if (!Utils.isFastDoubleClick()) {
                    mType = "medicalQuery";
                    mTitle = "查询医保卡";
                    intent = new Intent(getActivity(), AddOrSearchMedicalActivity.class);
                    intent.putExtra("intent_webview_title", mTitle);
                    intent.putExtra("intent_type", mType);
                    startActivity(intent);
                }
                break;
            case R.id.righttext:
                ClickStatisticsUtils.click(getActivity(), "F04");
                showPopWindow();
                break;
            case R.id.medical_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.medical_no_data_bottom_add:
            // The empty-state add button and the footer add button share this path and start the
            // bind screen for a result with request code 0.
            case R.id.medical_bottom_add:
                if (!Utils.isFastDoubleClick()) {
                    ClickStatisticsUtils.click(getActivity(), "F01");
                    mType = "medicalAdd";
                    mTitle = "绑定医保卡";
                    intent = new Intent(getActivity(), AddOrSearchMedicalActivity.class);
                    intent.putExtra("intent_webview_title", mTitle);
                    intent.putExtra("intent_type", mType);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.medical_search:
                ClickStatisticsUtils.click(getActivity(), "F05");
                // Each popup item closes the popup, if it is showing, before it opens its screen;
                // the other two items below follow the same pattern.
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                intent = new Intent(getActivity(), MedicalDrugsActivity.class);
                startActivity(intent);
                break;
            case R.id.medical_hospital:
                ClickStatisticsUtils.click(getActivity(), "F06");
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                intent = new Intent(getActivity(), MedicalNetworkActivity.class);
                startActivity(intent);
                break;
            case R.id.medical_agency:
                ClickStatisticsUtils.click(getActivity(), "F07");
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                intent = new Intent(getActivity(), MedicalAgencyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showPopWindow() {
        // The popup is built once and reused; its three item views send their clicks back into
        // onClick.
        if (popupWindow == null) {
            View view = inflater.inflate(R.layout.popwindow_medical_view,null);
            // The size follows the application's window size, for example 1080 by 1920 gives 432
            // by 640; the last argument makes the popup focusable.
            popupWindow = new PopupWindow(view,application.windowWidth * 2 / 5, application.windowHeight / 3, true);

            view.findViewById(R.id.medical_search).setOnClickListener(this);
            view.findViewById(R.id.medical_hospital).setOnClickListener(this);
            view.findViewById(R.id.medical_agency).setOnClickListener(this);
        }
        // Setting a background drawable lets a touch outside the popup dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored under the right-hand title text, offset 13 px right and 10 px down.
        popupWindow.showAsDropDown(rightText, 13, 10);
        popupWindow.update();
    }

    @Override
    public String getPicCode() {
        // The three getters read input from the verification dialog, which exists only after
        // onInitData has created it.
        return mVerifyDialog.getImageCode();
    }

    @Override
    public String getPassword() {
        return mVerifyDialog.getPassword();
    }

    @Override
    public String getCid() {
        return mVerifyDialog.getCid();
    }

    @Override
    public void showCodeOrPsdWindow(int type, String imgUrl) {
        // Fills the dialog with the city and card ID of the card the presenter is refreshing, and
        // its confirm button retries refreshItem with the same type.
        MedicalBean bean = mvpPresenter.getRefreshingBean();
        mVerifyDialog.show(imgUrl,bean.City,bean.MedicalID,type,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mvpPresenter.refreshItem(type);
            }
        });
    }

    @Override
    public void gotoChangeName(int Mid, String mid) {
        // The int Mid and the string parameter mid go out as the "Mid" and "Name" extras, with
        // REQUEST_CHANGE_NAME as the request code.
        Intent intent = new Intent(mActivity,EditMedicalNameActivity.class);
        intent.putExtra("Mid",Mid);
        intent.putExtra("Name",mid);
        startActivityForResult(intent,REQUEST_CHANGE_NAME);
    }

    @Override
    public void gotoMedicalDetail(final String url, final String title, final String remainSum, final int Mid) {
        // The launch is posted to the UI thread so that the presenter can call this method from
        // any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, MedicalStreamActivity.class);
                intent.putExtra("intent_url",url);
                intent.putExtra("intent_webview_title",title);
                intent.putExtra("Mid",Mid);
                intent.putExtra("amount",remainSum);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void back() {

    }

    @Override
    protected MedicalPresenter createPresenter() {
        // The presenter is attached to this view before it is returned, so its callbacks can reach
        // the fragment from the start.
        MedicalPresenter presenter = new MedicalPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void toast(String text) {
        // Uses the application context rather than the fragment's activity.
        ToastUtils.show(BXApplication.getApplication(),text);
    }

    @Override
    public void showLoading(final String message) {
        // The dialog is posted to the UI thread, so showLoading can be called from a background
        // thread; no hide call appears in this class.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.show(mActivity,message);
            }
        });
    }
}
