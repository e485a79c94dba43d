/*
 * Drives the family protection screens on the family fixture: the member pager with its policies,
 * cover labels and analysis; the dashboard's totals, tabs, charts and the screens they open; the
 * policy tab's empty view; and two entry points reached by an op number. familyProtection reopens
 * MainActivity on FamilyProtectionFragment with 李娜 selected after startFamily. thisMonth derives
 * the current month's expected payment so totals can be asserted in any month.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.payment.UserPremiumDetailActivity;
import cn.zalsazo.baoxianguanjia.insurance.security.PersonPolicyAnalysisActivity;
import cn.zalsazo.baoxianguanjia.insurance.security.SecurityDetailActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.Constants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ProtectionTest extends FamilyTest {

    /** What the family pays this month: 李娜 quarterly from September, 张小宝 half-yearly from December, 张伟 monthly and yearly in March. */
    private static double thisMonth() {
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Quarterly from September lands in months divisible by 3, half-yearly from December in 6
        // and 12, and 100 is 张伟's monthly premium: March gives 100 + 300 + 6000 = 6400, December
        // 100 + 300 + 1000 = 1400.
        return 100 + (m % 3 == 0 ? 300 : 0) + (m % 6 == 0 ? 1000 : 0) + (m == 3 ? 6000 : 0);
    }

    private static MainActivity familyProtection() throws Exception {
        startFamily();
        // The fragment name extra picks the protection page and selectedIdcard names the member
        // shown first.
        return open(new Intent(app(), MainActivity.class)
                .putExtra(Constants.BUNDLE_PARAM_MAIN_FRAGMENT_NAME, FamilyProtectionFragment.class.getName())
                .putExtra("selectedIdcard", "李娜"));
    }

    private static void tapFirstBar(View chart) {
        // Down and up at the same point and time make a tap with no movement; (5, 10) lies near
        // the chart's top-left corner.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 10, 0));
    }

    @Test
    public void familyPolicyPageShowsMembersCategoriesExpiredPoliciesAndAnalysis() throws Exception {
        MainActivity main = familyProtection();
        View root = main.getWindow().getDecorView();
        ViewGroup member = (ViewGroup) ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(Arrays.asList("李娜", "1", "1200"), Arrays.asList(text(member, R.id.name_tv),
                text(member, R.id.tv_protected_policy_num), text(member, R.id.tv_policy_year_pay)));
        assertEquals(Arrays.asList("保单号：CP2017090133003"), texts(main.findViewById(R.id.family_insurance_lv),
                R.id.insurance_item_policyno_tv));

        android.widget.GridView labels = (android.widget.GridView) main.findViewById(R.id.home_fragment_gv);
        // The label view is built straight from the adapter and its checkbox clicked; the bottom
        // panel then lists 李娜's policy with that cover.
        labels.getAdapter().getView(7, null, labels).findViewById(R.id.home_fragment_label_cb).performClick();
        lay(main);
        View bottom = main.findViewById(R.id.home_bottom1);
        assertEquals(Arrays.asList("李娜", "对应保单1张", "太平洋住院医疗保险", "1、住院医疗保险金 200,000.00"), Arrays.asList(text(bottom,
                R.id.tv_binsurance_name), text(bottom, R.id.tv_binsurance_num), text(bottom, R.id.tv_insurancename), text(bottom, R.id.tv_iduty)));

        main.findViewById(R.id.overtime_layout).performClick();
        Activity expired = open(next(main));
        assertEquals(Arrays.asList("保单号：P2021010166005"), texts(expired.getWindow().getDecorView(), R.id.insurance_item_policyno_tv));

        member.findViewById(R.id.layout_analysis).performClick();
        PersonPolicyAnalysisActivity analysis = open(next(main));
        assertNotNull(withText(analysis.getWindow().getDecorView(), "一般疾病住院最高报销"));
        // The 200,000 hospital cover shows as 20万元 in the value beside the 医疗 row.
        assertEquals("20万元", text((View) withText(analysis.getWindow().getDecorView(), "医疗").getParent(), R.id.tv2));
    }

    @Test
    public void dashboardShowsInsuredPremiumsChartsAndPolicyTabs() throws Exception {
        MainActivity main = familyProtection();
        ((RadioButton) main.findViewById(R.id.family_protection_rb)).setChecked(true);
        lay(main);
        View root = main.getWindow().getDecorView();
        // Month as two digits, e.g. 03, as the dashboard prints it.
        String month = String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
        // 14850.0 is the three members' yearly premiums, 1200 + 11650 + 2000.
        assertEquals(Arrays.asList("3", "年缴保费：14850.0元", month + "月需缴：" + thisMonth() + "元"),
                Arrays.asList(text(root, R.id.tv_baozhangrenshu), text(root, R.id.tv_nianjiaobaofei), text(root, R.id.tv_guoqibaodan)));
        View tabs = main.findViewById(R.id.scrollableLayout);
        // 6 in force (李娜 1, 张伟 4, 张小宝 1) plus 1 expired make 7.
        assertEquals(Arrays.asList("有效保单(6)", "过期保单(1)", "全部保单(7)"), // one row of tabs shown
                Arrays.asList(text(tabs, R.id.rb_use_policy), String.join("|", texts(tabs, R.id.rb_timeout)), text(tabs, R.id.rb_all)));
        ((RadioButton) tabs.findViewById(R.id.rb_timeout)).setChecked(true);
        lay(main);
        assertEquals(Arrays.asList("保单号：P2021010166005"), texts(tabs, R.id.insurance_item_policyno_tv));

        ViewGroup charts = (ViewGroup) main.findViewById(R.id.detail_view_pager);
        tapFirstBar(charts.getChildAt(0).findViewById(R.id.detail_chart));
        Activity monthPay = open(next(main));
        // %,.2f adds thousands separators and two decimals, so 6400 shows as 6,400.00.
        assertEquals(String.format("总计：%,.2f元", thisMonth()), text(monthPay.getWindow().getDecorView(), R.id.tv_total_payment));
        tapFirstBar(charts.getChildAt(1).findViewById(R.id.detail_chart));
        SecurityDetailActivity security = open(next(main));
        assertEquals("重疾", security.getIntent().getStringExtra("type"));
        // 张伟's critical-illness cover adds up to 36万元, that is 360,000.
        assertEquals("36万元", text((View) withText(security.getWindow().getDecorView(), "张伟").getParent(), R.id.tv2));

        main.findViewById(R.id.protected_layout).performClick();
        Activity insured = open(next(main));
        // One row of the insured list repeats 张伟's 4 policies and 11650 yearly premium.
        assertTrue(texts(insured.getWindow().getDecorView(), R.id.tv_policy_info).contains("有效保单：4张   |   年缴保费：11,650.00元"));

        main.findViewById(R.id.layout_to_paydetail).performClick();
        Activity payments = open(next(main));
        assertTrue(((RadioButton) payments.findViewById(R.id.premium_radio)).isChecked());
        View pay = payments.getWindow().getDecorView();
        assertEquals("总计：14,850.00元", texts(pay, R.id.tv_total_payment).get(0));
        ((View) withText(pay, "张伟").getParent()).performClick();
        UserPremiumDetailActivity person = open(next(payments));
        assertEquals("张伟保费详情", text(person.getWindow().getDecorView(), R.id.middle_text));
        // 张伟's 15 payments this year, as on his detail screen.
        assertEquals(15, texts(person.getWindow().getDecorView(), R.id.tv_policy_pay).size());
        assertEquals("总计：11,650.00元", text(person.getWindow().getDecorView(), R.id.tv_total_payment));
        ((ViewPager) payments.findViewById(R.id.payment_viewpager)).setCurrentItem(1);
        // The month page fills after the switch; waiting for March of the current year ensures its
        // rows exist before they are read.
        waitFor(() -> texts(pay, R.id.tv_date).contains(Constants.currentYear + "年3月"));
        lay(payments);
        List<String> months = texts(pay, R.id.tv_date);
        List<String> totals = texts(pay, R.id.tv_total_payment);
        double year = 0;
        // The first total found is the overall one asserted above, so month i's total sits at i +
        // 1; only current-year months count, and separators and 元 are stripped before parsing so
        // the sum can match 14850.
        for (int i = 0; i < months.size(); i++) {
            year += months.get(i).startsWith(Constants.currentYear) ? Double.parseDouble(totals.get(i + 1).replaceAll("[,元]", "")) : 0;
        }
        assertEquals(14850, year, 0.001);
    }

    @Test
    public void policyTabShowsItsEmptyViewOnceTheLastPolicyIsRemoved() throws Exception {
        MainActivity main = familyProtection();
        ((RadioButton) main.findViewById(R.id.family_protection_rb)).setChecked(true);
        lay(main);
        // The tab's page is the recycler view's parent, holding both the rows and the empty view.
        View page = (View) main.findViewById(R.id.scrollableLayout).findViewById(R.id.recycler_view).getParent();
        assertFalse(texts(page, R.id.insurance_item_policyno_tv).isEmpty());

        // each removal is saved and announced, and the dashboard refreshes its tabs (updateUI);
        // the in-force tab keeps rows until the last policy goes
        Policy store = new Policy();
        // Expired policies go first, then every remaining one, each removed through the store.
        for (InsuranceBean expired : store.getListByStatus(5)) {
            store.remove(expired);
        }
        for (InsuranceBean policy : store.getList()) {
            store.remove(policy);
        }
        lay(main);
        // With no policy left the tab has no rows and shows 暂无保单.
        assertEquals(Arrays.asList(Collections.emptyList(), Arrays.asList("暂无保单")),
                Arrays.asList(texts(page, R.id.insurance_item_policyno_tv), texts(page, R.id.empty)));
    }

    @Test
    public void olderFamilyPagesOpenByOp() throws Exception {
        startFamily();
        // Op 41 makes MainActivity start InsuranceActivity, whose pager has three pages.
        MainActivity main = open(new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 41));
        Activity family = open(next(main));
        assertEquals(InsuranceActivity.class, family.getClass());
        assertEquals(3, ((ViewPager) family.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Op 44 opens a page showing 3 insured members and 1 expired policy.
        main = open(new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 44));
        View page = open(next(main)).getWindow().getDecorView();
        assertEquals(Arrays.asList("3", "过期保单(1)"), Arrays.asList(text(page, R.id.tv_baozhangrenshu), text(page, R.id.rb_timeout)));
    }
}
