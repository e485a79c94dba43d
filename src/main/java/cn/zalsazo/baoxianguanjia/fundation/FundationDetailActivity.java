/*
 * Shows one housing-fund account, passed in the launching Intent, as a paged detail screen with up
 * to three tabs, and lets the user delete the account. onInitData reads the FundBean and decides
 * from its balance and supplementBalance which detail pages exist. It hands those flags both to
 * FundationDetailAdapter and to hideRadioButton, so the pager and the radio tabs agree. Two
 * listeners keep the RadioGroup and ViewPager in step, mapping between button ids and page indexes
 * that shift when the centre tab is hidden. Deletion goes through FundStreamPresenter, which
 * reports back through deleteCallback.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.Initialization;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundStreamPresenter;
import cn.zalsazo.baoxianguanjia.fundation.view.FundStreamView;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

public class FundationDetailActivity extends MvpActivity<FundStreamPresenter> implements FundStreamView, Initialization {
    /**
     * Intent extra key for the Parcelable FundBean, also reused as the key in the Bundle handed to
     * every page fragment.
     */
    public static final String FLAG_FUND_INFO = "fundInfo";

    private TextView mTitleTv;
    private ImageView mRightImg;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private FundationDetailAdapter mAdapter;
    /**
     * True when the loan balance is empty or not positive, in which case the repayment page and
     * its tab are dropped.
     */
    private boolean mRepayDisable;
    /**
     * The same test applied to supplementBalance decides whether the supplementary-fund page and
     * tab exist.
     */
    private boolean mSupplementDisable;
    private FundBean mFundBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fundation_detail_activity);
        enableSystemBarTint();
    }

    @Override
    protected FundStreamPresenter createPresenter() {
        FundStreamPresenter presenter = new FundStreamPresenter();
        // Attaching this activity as the view lets the presenter call deleteCallback once a delete
        // completes.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onInitViews() {
        View headerLayout = findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);

        mTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mRightImg = (ImageView) findViewById(R.id.header_right_iv);
        mViewPager = (ViewPager) findViewById(R.id.fundation_detail_vp);
        mRadioGroup = (RadioGroup) findViewById(R.id.fundation_detail_rg);
    }

    @Override
    public void onInitListener() {
        // Both header controls route to this activity's onClick, which switches on the view id.
        mRightImg.setOnClickListener(this);
        findViewById(R.id.header_back_ib).setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fundation_detail_left_rb:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.fundation_detail_center_rb:
                        mViewPager.setCurrentItem(1);
                        break;
                    // The right button stands for the last page, which is index 2 with three pages
                    // but index 1 once the centre tab is hidden and only two pages remain.
                    case R.id.fundation_detail_right_rb:
                        if (mAdapter.getCount() == 3) {
                            mViewPager.setCurrentItem(2);
                        } else {
                            mViewPager.setCurrentItem(1);
                        }
                        break;
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Defaults to the left button, so an unexpected position still checks a valid
                // button.
                int id = R.id.fundation_detail_left_rb;
                switch (position) {
                    case 0:
                        id = R.id.fundation_detail_left_rb;
                        break;
                    case 1:
                        // With two pages, page 1 is the surviving detail page, shown under the
                        // right button that hideRadioButton relabelled.
                        if (mAdapter.getCount() == 3) {
                            id = R.id.fundation_detail_center_rb;
                        } else {
                            id = R.id.fundation_detail_right_rb;
                        }
                        break;
                    case 2:
                        id = R.id.fundation_detail_right_rb;
                        break;
                    default:
                        break;
                }
                // Checking only on a real change stops onCheckedChanged from firing again and
                // calling setCurrentItem for the page already shown.
                if (mRadioGroup.getCheckedRadioButtonId() != id) {
                    mRadioGroup.check(id);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onInitData() {
        mRightImg.setVisibility(View.VISIBLE);
        mRightImg.setImageResource(R.drawable.icon_new_delete);
        Intent intent = getIntent();
        mFundBean = intent.getParcelableExtra(FLAG_FUND_INFO);
        // Without the extra there is nothing to show, so the screen closes before any code reads
        // mFundBean.
        if (mFundBean == null) {
            finish();
            return;
        }
        // A noDetail value of 1 swaps the content area for the empty-data layout.
        if (Utils.String2Int(mFundBean.noDetail) == 1) {
            findViewById(R.id.has_data_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
        }
        String name = mFundBean.Name;
        mTitleTv.setText(String.format("%s的公积金", name));
        if (Utils.String2Int(mFundBean.noDetail) == 1) {
            findViewById(R.id.has_data_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
        } else {
            // The adapter exists only on this branch, so mAdapter stays null when noDetail is 1;
            // onDestroy checks for that.
            mAdapter = new FundationDetailAdapter(this, getSupportFragmentManager());
            // A limit of 2 keeps every page of a three-page pager alive, so switching tabs does
            // not rebuild fragments.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mAdapter);
            Bundle arguments = new Bundle(1);
            arguments.putParcelable(FLAG_FUND_INFO, mFundBean);
            // Example: balance "0" and supplementBalance "350.00" give mRepayDisable true and
            // mSupplementDisable false, so the adapter has two pages and the right tab reads
            // 补充公积金.
            mRepayDisable = isDisable(mFundBean.balance);
            mSupplementDisable = isDisable(mFundBean.supplementBalance);
            // The adapter recomputes its page count from these flags and calls
            // notifyDataSetChanged; the pager is already attached, so it picks up the new count.
            mAdapter.setArguments(arguments, mRepayDisable,mSupplementDisable);
            hideRadioButton(mRepayDisable, mSupplementDisable);
        }
    }

    /**
     * @param repayDisable      还款明细是否不可用
     * @param supplementDisable 补充明细是否不可用
     */
    private void hideRadioButton(boolean repayDisable, boolean supplementDisable) {
        // Stays null when both flags or neither is set: with both the whole tab bar is hidden,
        // with neither all three tabs keep their layout labels.
        String rightText = null;
        if (repayDisable && supplementDisable) {
            findViewById(R.id.fundation_detail_rg).setVisibility(View.GONE);
        } else if (repayDisable) {
            // The right tab is relabelled to whichever detail page survives, because the centre
            // tab is hidden and the adapter's page 1 is that page.
            rightText = "补充公积金";
            findViewById(R.id.fundation_detail_center_rb).setVisibility(View.GONE);
        } else if (supplementDisable) {
            rightText = "还款明细";
            findViewById(R.id.fundation_detail_center_rb).setVisibility(View.GONE);
        }
        if (rightText != null) {
            RadioButton rightButton = (RadioButton) findViewById(R.id.fundation_detail_right_rb);
            rightButton.setText(rightText);
        }

    }

    private boolean isDisable(String name) {
        // Returns true for a null or empty string or for any amount that parses to zero or less,
        // such as "0" or "-5".
        if (TextUtils.isEmpty(name) || Utils.string2Float(name) <= 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks FragmentFactory to remove the entry for each of the three positions' fragment
        // classes; when mAdapter is null, the empty-data case, it returns at once.
        for (int i = 0; i < 3; i++) {
            if (mAdapter != null) {
                BaseFragment baseFragment = (BaseFragment) mAdapter.getItem(i);
                if (baseFragment != null) {
                    FragmentFactory.getFactory().removeFragment(baseFragment.getClass());
                }
            }else {
                return;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_iv:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // Builds the confirmation body from a two-line layout with only the first line shown;
        // confirming dismisses the dialog and asks the presenter to delete by the fund's Gid.
        View view = inflater.inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        tv1.setText("确定要删除该公积金吗？");
        DialogUtils.showDialog(context, "提示", view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                mvpPresenter.delete(mFundBean.Gid);
            }
        }, true);
    }

    @Override
    public void deleteCallback() {
        // RESULT_OK tells the launching screen that the account was removed.
        setResult(RESULT_OK);
        finish();
    }

}
