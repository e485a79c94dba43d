/*
 * Shows the details of one recommended insurance agent passed in through the intent, and lets the
 * user text, call or add that agent. onCreate sets up the views first, then the listeners, then
 * the data, because initData writes into the views that initViews looks up. When the add button is
 * tapped, the presenter gets the chosen phone number and the displayed name through the
 * AddBrokerView getters. After a successful add, the broker authorization page is opened for a
 * result, and an OK result from it closes this screen with OK as well.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.user.presenter.AddBrokerPresenter;
import cn.zalsazo.baoxianguanjia.user.view.AddBrokerView;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐人详情页
 */
public class AgentOfRecommendDetailActivity extends MvpActivity<AddBrokerPresenter> implements AddBrokerView {

    /**
     * Request code for the authorization page that opens after a successful add; onActivityResult
     * does not compare it and reacts to any OK result.
     */
    private final static int ADD = 0x001;

    private TextView mAddAgent;

    private CircleImageView headImg;

    private ImageView imgGrade;

    private TextView tvAgentName;

    private TextView tvCompany, tvRegistration, tvPosition, tvIntroduce;
    /**
     * Number used for SMS, dialing and getBrokerPhone: showTel when it is present, otherwise
     * Mobile.
     */
    private String mobile;
    private LinearLayout llSendSms;
    private LinearLayout llCallPhone;
    private RatingBar ratingBar;

    /**
     * Agent shown on this page, read from the intent in initData; it is null until then, which the
     * back listener checks before notifying the presenter.
     */
    private RecommendBrokerBean.RecommendBroker recommendBroker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agentofrecommend_detail);
        enableSystemBarTint();
        initViews();
        initListener();
        initData();
    }

    @Override
    protected AddBrokerPresenter createPresenter() {
        // The presenter is attached to this activity so that its callbacks, such as
        // addBrokerSuccess and toast, come back here.
        AddBrokerPresenter mvpPresenter = new AddBrokerPresenter();
        mvpPresenter.attachView(this);
        return mvpPresenter;
    }

    @Override
    public void back() {

    }

    public void initViews() {
        mAddAgent = (TextView) findViewById(R.id.tv_add_agent);
        imgGrade = (ImageView) findViewById(R.id.img_grade);
        tvAgentName = (TextView) findViewById(R.id.tv_agent_name);
        llSendSms = (LinearLayout) findViewById(R.id.ll_send_message);
        llCallPhone = (LinearLayout) findViewById(R.id.ll_call_phone);
        headImg = (CircleImageView) findViewById(R.id.agent_header_img);
        tvCompany = (TextView) findViewById(R.id.company_name_tv);
        tvRegistration = (TextView) findViewById(R.id.tv_registration);
        tvPosition = (TextView) findViewById(R.id.tv_agent_position);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
    }

    public void initListener() {
        // All three views go to this activity's onClick, which tells them apart by view id.
        mAddAgent.setOnClickListener(this);
        llSendSms.setOnClickListener(this);
        llCallPhone.setOnClickListener(this);

        // The back listener notifies the presenter with the agent's Aid if an agent was loaded,
        // and closes the page either way.
        onBack = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(recommendBroker != null){
                    mvpPresenter.requestNotify(recommendBroker.Aid);
                }
                 finish();

            }
        };
    }

    public void initData() {
        setLeft(true, true, "代理人详情");
        // Callers must always supply a RecommendBroker under this key, since every step below
        // reads its fields directly.
        recommendBroker = (RecommendBrokerBean.RecommendBroker) getIntent().getSerializableExtra("recommend_broker_info");

        // The gender only picks a default avatar when no head image URL is set; it stays at the
        // male default when neither Sexy nor a valid IDCard gives a value.
        String sexy = "男";
        if(!TextUtils.isEmpty(recommendBroker.HeadImg)){
            ImageLoader.getInstance().displayImage(recommendBroker.HeadImg, headImg);
        }else{
            if (!TextUtils.isEmpty(recommendBroker.Sexy)) {
                sexy = recommendBroker.Sexy;
            } else if (!TextUtils.isEmpty(recommendBroker.IDCard)) {
                // The ID number gives the gender only after it passes validation, so a malformed
                // number keeps the male default.
                if (IDCardUtils.validateCard(recommendBroker.IDCard)) {
                    sexy = IDCardUtils.getGenderByIdCard(recommendBroker.IDCard);
                }
            }
            if(TextUtils.equals("女",sexy)){
                headImg.setImageResource(R.drawable.broker_woman_default);
            } else {
                headImg.setImageResource(R.drawable.broker_man_default);
            }
        }

        if (!TextUtils.isEmpty(recommendBroker.showTel))
            mobile = recommendBroker.showTel;
        else
            mobile = recommendBroker.Mobile;

        if (!TextUtils.isEmpty(recommendBroker.company)) {
            tvCompany.setText(recommendBroker.company);
        } else {
            tvCompany.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(recommendBroker.position)) {
            tvPosition.setText(recommendBroker.position);
        } else {
            tvPosition.setVisibility(View.GONE);
        }

        //简介
        if (!TextUtils.isEmpty(recommendBroker.describe)) {
            tvIntroduce.setText(recommendBroker.describe);
        } else {
            tvIntroduce.setText("暂无");
        }

        // Authenticated agents show the star rating instead of the registration label;
        // unauthenticated agents show the label, whose text is set further below.
        if (recommendBroker.isAuthentication()) {
            findViewById(R.id.tv_registration).setVisibility(View.GONE);
            findViewById(R.id.ratingbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_registration).setVisibility(View.VISIBLE);
            findViewById(R.id.ratingbar).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(recommendBroker.score)) {
            // The score is scaled to half stars: a score of 87 gives ceil(8.7) = 9, shown as 4.5
            // stars. A non-numeric score makes Double.valueOf throw NumberFormatException.
            double i = Math.ceil(Double.valueOf(recommendBroker.score) / 10);
            ratingBar.setRating((float) i / 2);
        }

        // The name falls back to an empty string, and getBrokerName then returns that empty
        // string.
        if (!TextUtils.isEmpty(recommendBroker.CName))
            tvAgentName.setText(recommendBroker.CName);
        else
            tvAgentName.setText("");

        // The label is only visible for unauthenticated agents: it shows the in-progress text when
        // isRevise is true, otherwise the not-certified text.
        if (recommendBroker.isRevise())
            tvRegistration.setText("认证中");

        else
            tvRegistration.setText("未认证");

        if (!TextUtils.isEmpty(recommendBroker.level)) {
            Integer.parseInt(recommendBroker.level);
            // The grade badge is hidden only when level is non-empty and vip equals "0"; otherwise
            // it keeps the visibility set in the layout.
            if (recommendBroker.vip.equals("0"))
                imgGrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_send_message:
                // Both actions use mobile as it is: the SMS intent opens a message composer, and
                // ACTION_DIAL only fills in the dialer, so no call permission is needed.
                Uri smsToUri = Uri.parse("smsto:" + mobile);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
               startActivity(intent);
                break;
            case R.id.ll_call_phone:
                Uri phoneToUri = Uri.parse(String.format("tel:%s", mobile));
                Intent intent1 = new Intent(Intent.ACTION_DIAL, phoneToUri);
                startActivity(intent1);
                break;
            case R.id.tv_add_agent:
                // The presenter can read this agent through getBrokerName and getBrokerPhone
                // below, and it reports back through addBrokerSuccess, toast and showLoading.
                mvpPresenter.addBroker();

                break;
        }
    }

    @Override
    public String getBrokerName() {
        // Returns the text on screen, so an agent without a CName gives an empty string.
        return tvAgentName.getText().toString();
    }

    @Override
    public String getBrokerPhone() {
        return mobile;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void updateBrokerList(List<RecommendBrokerBean.RecommendBroker> newData) {

    }

    @Override
    public void alertConfirmDialog(BrokerBean newBroker) {

    }

    @Override
    public void addBrokerSuccess(BrokerBean broker) {

        //跳转绑定页面
        Bundle bundle = new Bundle(2);
        // The new broker and a fromAdd flag of true go to BrokerAuthorFragment, which is opened on
        // the back stack with request code ADD.
        bundle.putSerializable("broker", broker);
        bundle.putBoolean("fromAdd", true);

        CoreSwitchBean switchBean = new CoreSwitchBean("FisrtAddAuthorPage", BrokerAuthorFragment.class);
        switchBean.setBundle(bundle);
        switchBean.setRequestCode(ADD);
        switchBean.setAddToBackStack(true);
        startActivityForResult(switchBean);
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(application, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(this, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, is passed up as OK and closes this page; other
        // results leave the page open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
