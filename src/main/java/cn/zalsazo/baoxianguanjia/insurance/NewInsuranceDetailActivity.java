/*
 * Shows one stored policy, found by the "InsuranceId" intent extra, as a ViewPager. The first page
 * is ElectriDetailFragment, followed by one OneCloudFragment for each policy image, with a
 * radio-button indicator shown only when images exist. The bottom actions call the insurer's
 * number, fetch a claim URL and open it in WebViewActivity, open the network query screen, or
 * confirm and hand deletion to PolicyDetailPresenter. The presenter reports back through
 * onDeleteSuccess. The company name read at startup feeds both the phone lookup and the query
 * lookup.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.WebViewActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.presenter.PolicyDetailPresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.PolicyDetailView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.InsuranceNetworkQueryActivity;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.PhoneDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewInsuranceDetailActivity extends MvpActivity<PolicyDetailPresenter> implements PolicyDetailView {

    /**
     * Blocks repeated claim requests while one is in flight.
     */
    private boolean mShouldHandle = true;
    private InsuranceBean mInsuranceBean;
    private String cName;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    private RadioGroup mGroup;
    /**
     * Number of policy images, or 0 when imagesUrl is null; the pager has this many pages plus
     * one.
     */
    private int mImageCount;
    /**
     * Indexed by page position; entries stay null when there are no images.
     */
    private RadioButton[] mRadioButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_insurance_detail);
        // Takes the inflater provided by the base activity, which the dialog builders use.
        mInflater = inflater;
        initViews();
        enableSystemBarTint();
    }

    @Override
    protected PolicyDetailPresenter createPresenter() {
        PolicyDetailPresenter deletePresenter = new PolicyDetailPresenter();
        deletePresenter.attachView(this);
        return deletePresenter;
    }

    public void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.insurance_detail_container);
        mGroup = (RadioGroup) findViewById(R.id.insurance_bottom_rg);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_onkeyreport).setOnClickListener(this);
        findViewById(R.id.ll_insurance_pay).setOnClickListener(this);
        findViewById(R.id.ll_net_query).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        if (getIntent() == null){
            ToastUtils.show(context, "保单不存在");
            finish();
        }else {
            String insuranceId = getIntent().getStringExtra("InsuranceId");
            // Looks the policy up in the local Policy store by id; a null result shows a message
            // and finishes before any page is built.
            JSONObject policy = new Policy().query(new String[]{"id"}, new Object[]{insuranceId});
            if (policy == null){
                ToastUtils.show(context, "保单不存在");
                finish();
                return;
            }
            mInsuranceBean = new InsuranceBean(policy);
            cName = mInsuranceBean.Company;
            if (mInsuranceBean.imagesUrl != null) {
                mImageCount = mInsuranceBean.imagesUrl.length();
            }
        }

        //下面的fragment
        List<Fragment> lists = new ArrayList<>();
        //底部的radiobutton
        mRadioButtons = new RadioButton[mImageCount + 1];
        // Builds one page per index from 0 to mImageCount. For example, with 2 images there are 3
        // pages: the detail page, then two image pages, and radio buttons 0 to 2.
        for (int i = 0; i < mImageCount + 1; i++) {
            if (i == 0) {
                lists.add(new ElectriDetailFragment());
            } else {
                lists.add(new OneCloudFragment());
            }

            //有图片时才添加底部指示按钮
            if (mImageCount > 0) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(R.drawable.insurance_detail_selector);
                // Each radio id equals its page index. The buttons are not clickable, so only
                // swiping the pager changes which one is checked.
                radioButton.setId(i);
                radioButton.setClickable(false);
                mGroup.addView(radioButton);
                radioButton.setPadding(10, 0, 10, 0);
                if (i == 0) {
                    radioButton.setChecked(true);
                }
                mRadioButtons[i] = radioButton;
            }
        }

        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), lists));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With no images the array has length 1 and holds null, so this check skips the
                // indicator.
                if (mRadioButtons[position] != null) {
                    mRadioButtons[position].setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_onkeyreport:
                ClickStatisticsUtils.click(this, "G16");
                // The number to call comes from DataManager.getBase for this policy's company
                // name.
                showPhoneDialog(DataManager.getBase(cName, 1));
                break;
            case R.id.ll_insurance_pay:
                policyClaim();
                break;
            case R.id.ll_net_query:
                ClickStatisticsUtils.click(this, "G18");
                Intent intent = new Intent(context, InsuranceNetworkQueryActivity.class);
                intent.putExtra("placeName", DataManager.getBase(cName, 3));
                startActivity(intent);
                break;
            case R.id.ll_delete:
                showAssetDialog();
                break;
        }
    }


    /**
     * 保险理赔
     */
    private void policyClaim() {
        // The flag is cleared before the request and set again in both onNext and apiError, so
        // repeated taps are ignored until a response or API error arrives.
        if (mShouldHandle) {
            mShouldHandle = false;
            Map<String, Object> params = new HashMap<>();
            params.put("id", mInsuranceBean.id);
            params.put("BXGSid", mInsuranceBean.BXGSid);
            ApiModel.create().getClaimURL(params).subscribe(new ResponseSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    mShouldHandle = true;
                    try {
                        // Expects a body shaped like {"data":{"url":...}}. Missing keys or invalid
                        // JSON throw and show the network message; an empty URL shows the server
                        // message instead.
                        String result = new JSONObject(s).getJSONObject("data").getString("url");
                        if (Utils.isEmpty(result)) {
                            toast("服务器错误，请稍后重试");
                        } else {
                            Intent intent = new Intent(NewInsuranceDetailActivity.this, WebViewActivity.class);
                            intent.putExtra("intent_url", result);
                            intent.putExtra("intent_webview_title", "保险理赔");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        toast("网络异常，请稍后重试");
                    }
                }

                @Override
                public void apiError(APIException e) {
                    mShouldHandle = true;
                }
            });
        }
    }



    private void showPhoneDialog(String number){
        View view = mInflater.inflate(R.layout.vertical_muti_text, null);
        final TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv1.setText(number);
        tv2.setVisibility(View.GONE);
        PhoneDialogUtils.showDialog(context, view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismissDialog();
                //拨打电话
                Intent intent1 = new Intent();
                // ACTION_CALL dials straight away rather than opening the dialer, which needs the
                // CALL_PHONE permission.
                intent1.setAction("android.intent.action.CALL");
                intent1.setData(Uri.parse("tel:" + number));
                startActivity(intent1);
            }
        }, true);

    }


    private void showAssetDialog() {
        View view = mInflater.inflate(R.layout.vertical_muti_text, null);
        final TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        tv1.setText("确定要删除吗？");
        DialogUtils.showDialog(context, "提示", view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismissDialog();
                // Deletion is left to the presenter, which closes the screen through
                // onDeleteSuccess.
                mvpPresenter.deletePolicy(mInsuranceBean);
            }
        }, true);

    }

    @Override
    public void onDeleteSuccess() {
        // RESULT_OK tells the caller that the policy was removed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Serves the fragments built in initViews by position and hands each image page its URL.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments; // 每个Fragment对应一个Page
        public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            // Arguments are set only for image pages not yet added. Page p reads imagesUrl entry p
            // - 1, so page 2 gets the second image. If that lookup fails, the fragment gets an
            // empty bundle and the error is printed.
            if (!fragment.isAdded() && position>=1){
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("imageUrl", mInsuranceBean.imagesUrl.get(position - 1).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
