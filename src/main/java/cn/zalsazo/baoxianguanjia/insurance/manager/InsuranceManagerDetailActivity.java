/*
 * Shows one person's or one car's policies, picked by the "name" intent extra. initData rebuilds
 * the full name-to-policies map from Policy list 0 and takes that name's list. It then fills the
 * header with name or brand, avatar, gender and age, and phone or plate, and works out the yearly
 * premium and the count of status-"4" policies for the two radio buttons. A two-page ViewPager and
 * the radio group each follow the other's selection. On every PolicyChangedEvent the data is
 * rebuilt: the screen closes if the name has no policies left, otherwise the pager adapter gets
 * the new list.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.insurance.PolicyBaseFragment;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.PolicyChangedEvent;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InsuranceManagerDetailActivity extends BaseActivity {

    private TextView mTvInsuredName;
    private TextView mTvInsuredInfo;
    private TextView mTvInsuredPhone;

    private ViewPager mViewPager;

    private RadioGroup mRadioGroup;
    private RadioButton mYearPayBtn;
    private RadioButton mPolicyManagerBtn;

    private InsuranceManagerViewPagerAdapter mViewPagerAdapter;

    //头像
    private CircleImageView mCircleImage;

    /**
     * Replaced by every initData call and never left null afterwards.
     */
    private List<InsuranceBean> userInsuranceList = new ArrayList<>();
    private Policy mPolicy;
    private List<PolicyBaseFragment> mFragments = new ArrayList<>();
    private List<String> mFragmentTitles = new ArrayList<>();
    /**
     * Formatted in initData. Used both for the button text and, once in initViewPager, for the
     * page titles.
     */
    private String yearPayMoney;
    private String policyListSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_manager_detail);
        setLeft(true,true,"保单管理");

        // Order matters: initData writes into views found by initView, and the pager adapter below
        // needs the list that initData builds.
        initView();
        initData();
        initListener();
        //初始化fragment
        mViewPagerAdapter = new InsuranceManagerViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.setCurrentInsuranceList(userInsuranceList);

        initViewPager();

        addSubscription(RxBus.get().toObservable(PolicyChangedEvent.class), new RxBusSubscriber() {
            @Override
            protected void onEvent(Object o) {
                initData();
                // For example, after this name's last policy is removed, the screen closes instead
                // of showing an empty header.
                if (userInsuranceList.isEmpty()) {
                    finish();
                } else {
                    mViewPagerAdapter.setCurrentInsuranceList(userInsuranceList);
                }
            }
        });

    }

    private void initView(){
        mTvInsuredName = (TextView) findViewById(R.id.tv_name);
        mTvInsuredInfo = (TextView) findViewById(R.id.tv_insured_info);
        mTvInsuredPhone = (TextView) findViewById(R.id.tv_phone);

        mRadioGroup = (RadioGroup) findViewById(R.id.insurance_switch_rg);
        mYearPayBtn = (RadioButton) findViewById(R.id.rb_year_pay);
        mPolicyManagerBtn = (RadioButton) findViewById(R.id.rb_policy_manager);
        mViewPager = (ViewPager) findViewById(R.id.ll_container);

        mCircleImage = (CircleImageView) findViewById(R.id.circle_img);
    }

    private void initListener(){
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids map to pages 0 and 1; any other id is ignored.
                // MyOnPageChangeListener does the reverse mapping.
                switch (checkedId){
                    case R.id.rb_year_pay:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_policy_manager:
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

    }


    private void initData() {
        // The launching intent must carry this extra, because name.equals is called on it further
        // down.
        String name = getIntent().getStringExtra("name");

        // A new Policy is built on each call, so an event refresh reads the current data.
        mPolicy=new Policy();
        Map<String,List<InsuranceBean>> mInsuranceMap = new HashMap<>();

        if(!mInsuranceMap.isEmpty()||mInsuranceMap!=null){
            mInsuranceMap.clear();
        }

        List<InsuranceBean> insuranceBeans = mPolicy.getList(0);

        Map<String, List<InsuranceBean>> mInsuranceContactsMap =  UserDataManager.getAllContactByInsuranceList(insuranceBeans);

        List<InsuranceBean> allCarList = UserDataManager.getAllCarListByInsuranceList(insuranceBeans);

        Map<String, List<InsuranceBean>> mCarListMap = UserDataManager.getSameCarListByCarList(allCarList);

        // Car groups are added after contacts, so if a name is both a contact key and a car key,
        // the car group wins.
        mInsuranceMap.putAll(mInsuranceContactsMap);

        if(mCarListMap!=null&&!mCarListMap.isEmpty()){
            mInsuranceMap.putAll(mCarListMap);
        }

        userInsuranceList = mInsuranceMap.get(name);

        // An unknown name gets an empty list rather than null, so the size checks and the helper
        // below still work.
        if(userInsuranceList==null)
            userInsuranceList = new ArrayList<>();

        // The same car test as the list adapter: the name equals the first policy's carNumber.
        if(userInsuranceList.size()>0 && name.equals(getSpecilInfo(userInsuranceList.get(0),"vehicleInformation","carNumber"))){
            if(!TextUtils.isEmpty(getSpecilInfo(userInsuranceList.get(0),"vehicleInformation","carBrand"))){
                mTvInsuredName.setText(getSpecilInfo(userInsuranceList.get(0),"vehicleInformation","carBrand") +"    ");
            } else {
                mTvInsuredName.setText(name +"    ");
            }
            mCircleImage.setImageResource(R.drawable.img_car);
            mTvInsuredInfo.setVisibility(View.GONE);
            // The phone view is reused to show the plate, so its compound drawables are removed.
            mTvInsuredPhone.setCompoundDrawables(null,null,null,null);
            mTvInsuredPhone.setText(name);

        }else {
            mTvInsuredName.setText(name +"    ");
            // The logged-in user shows the cached header image or the default avatar. Anyone else
            // gets an icon from the first policy's BIDCard.
            if(name.equals(DataManager.getUserInfo(application).CName)){
                Bitmap bm;
                if(application.headerImg!=null){
                    bm = application.headerImg;
                }else{
                    bm = BitmapFactory.decodeResource(application.getResources(), R.drawable.number_touxiang_user);
                }
                mCircleImage.setImageBitmap(bm);
            }else {
                int ResId;
                if (userInsuranceList.size()>0){
                    ResId = Utils.getDefaultContactIcon(userInsuranceList.get(0).BIDCard);
                }else {
                    ResId = R.drawable.number_touxiang_user;
                }
                mCircleImage.setImageResource(ResId);
            }
            // i is declared outside the loop so the phone search below can reuse it.
            String bIDCard = "";
            int i = 0;
            for (; i < userInsuranceList.size(); i++) {
                if (!TextUtils.isEmpty(userInsuranceList.get(i).BIDCard)){
                    bIDCard = userInsuranceList.get(i).BIDCard;
                    break;
                }
            }
            if(!TextUtils.isEmpty(bIDCard)){
                String gender = IDCardUtils.getGenderByIdCard(bIDCard);
                int age = IDCardUtils.getAgeByIdCard(bIDCard);
                if(!TextUtils.isEmpty(gender)&&age>0){
                    String str = "| "+gender+"."+age+"岁";
                    mTvInsuredInfo.setText(Utils.getStr(str));
                } else {
                    // Unlike the list row, which hides this view, here the text is cleared and the
                    // view stays visible.
                    mTvInsuredInfo.setText("");
                }
            }else{
                mTvInsuredInfo.setText("");
            }
            String bPhone = "";
            // The phone is the first BPhone that passes Utils.isMobileNO. If none passes, the
            // phone view is hidden.
            for (i = 0; i < userInsuranceList.size(); i++) {
                if (Utils.isMobileNO(userInsuranceList.get(i).BPhone)) {
                    bPhone = userInsuranceList.get(i).BPhone;
                    break;
                }
            }
            if (!TextUtils.isEmpty(bPhone)){
                mTvInsuredPhone.setText(bPhone);
                mTvInsuredPhone.setVisibility(View.VISIBLE);
            } else {
                mTvInsuredPhone.setVisibility(View.GONE);
            }
        }


        // A new helper per call, computing the premium for the year in Constants.currentYear.
        PaymentCalculateHelper paymentCalculateHelper = new PaymentCalculateHelper(userInsuranceList);
        //年缴保费的显示
        double yearPay = paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear));
        // Same format as the list row: 0.125 becomes "0.13" and 100.0 becomes "100".
        DecimalFormat df2= new DecimalFormat("###.##");
        df2.setRoundingMode(RoundingMode.HALF_UP);
        yearPayMoney=df2.format(yearPay);

        // Only status "4" counts as valid here, while the list row also counts -3.
        int size = 0;
        for (InsuranceBean policy:userInsuranceList){
            if (policy.Status.equals("4")){
                size++;
            }
        }
        //保单数量的显示
        policyListSize = size+"";

        // Each button shows the figure over a smaller label.
        mYearPayBtn.setText(makeSpannable(yearPayMoney,"年缴保费"));
        mPolicyManagerBtn.setText(makeSpannable(policyListSize,"有效保单"));
    }

    /**
     * Meant to run once: a second call would append duplicate fragments and titles. Fragment order
     * must match the radio mapping, with the year-pay page at 0 and the policy page at 1.
     */
    public void initViewPager() {
        mFragments.add(new YearPayFragment());
        mFragments.add(new PolicyItemFragment());

        mFragmentTitles.add(yearPayMoney+"\n年缴保费");
        mFragmentTitles.add(policyListSize+"\n有效保单");

        mViewPager.setAdapter(mViewPagerAdapter);
        // Fragments and titles are handed to the adapter after it is attached to the pager.
        mViewPagerAdapter.setData(mFragments,mFragmentTitles);

        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    private String getSpecilInfo(InsuranceBean bean,String path1,String path2){
        JSONObject jsonObject = JsonUtil.getObject(bean.SpecilInfo,path1);
        return JsonUtil.getValue(jsonObject,path2);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position){
                case 0:
                    mYearPayBtn.setChecked(true);
                    break;
                case 1:
                    mPolicyManagerBtn.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds "s1\ns2" with the label part set to 10sp. The span starts at s1.length()+1, just past
     * the newline: for "1200" and "年缴保费" the text is "1200\n年缴保费" and the span covers 5 to 9.
     */
    private SpannableString makeSpannable(String s1,String s2){
        SpannableString ss = new SpannableString(s1+"\n"+s2);
        ss.setSpan(new AbsoluteSizeSpan(WindowUtils.sp2px(this,10.0F)),s1.length()+1,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;

    }
}
