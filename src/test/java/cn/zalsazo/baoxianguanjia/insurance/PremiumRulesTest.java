/*
 * Tests the payment and coverage calculations on InsuranceBean fixtures built from JSON, and once
 * through the payments screen. The policy helper builds a status-4 policy for 张伟 with epoch-second
 * dates and a paymentInformation block of cost, pay type and pay period. Checks cover month and
 * year totals agreeing, pay periods ending payment, single versus renewal pay types, decimal
 * coverage sums, the empty view once policies have status 5, and month-end due dates.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.home.PremiumCalculateHelper;
import cn.zalsazo.baoxianguanjia.insurance.payment.PaymentDetailActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The app's premium and coverage rules (home/PaymentCalculateHelper, PremiumCalculateHelper). */
public class PremiumRulesTest extends FamilyTest {

    /**
     * Dates are decimal strings of epoch seconds at local midnight; the default zone matches how
     * the month-end test reads them back.
     */
    private static String seconds(String day) {
        return "" + LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JSONObject policy(String payType, String period, String start, String end, String cost) throws Exception {
        return new JSONObject().put("BInsured", "张伟").put("Status", "4").put("StartDate", seconds(start)).put("EndDate", seconds(end))
                .put("SpecilInfo", new JSONObject().put("paymentInformation",
                        new JSONObject().put("CostPrice", cost).put("payType", payType).put("payPeriod", period)));
    }

    @Test
    public void everyYearOwesWhatItsMonthsOweAndThePayTypeFollowsThePayEnd() throws Exception {
        // Pay periods of two and five years against twenty years of cover, so payments stop long
        // before cover does.
        JSONObject[] policies = {
                policy("季缴", "2年", "2020-09-01", "2040-09-01", "300"),   // pays in December
                policy("半年缴", "2年", "2020-06-15", "2040-06-15", "1000"),
                policy("年缴", "5年", "2021-03-10", "2041-03-10", "6000")};  // nothing before 2021
        for (JSONObject p : policies) {
            PaymentCalculateHelper helper = new PaymentCalculateHelper(Collections.singletonList(new InsuranceBean(p)));
            // 2019 to 2027 spans the year before any start, the start years, the years each pay
            // period ends and the empty years after.
            for (int year = 2019; year <= 2027; year++) {
                double months = 0;
                for (int month = 1; month <= 12; month++) {
                    months += helper.calculateMonth(year, month);
                }
                // A year whose total differs from its twelve months by more than 0.001 fails,
                // naming the policy JSON and year.
                assertEquals(p + " in " + year, months, helper.calculateYear(year), 0.001);
            }
        }
        PaymentCalculateHelper quarterly = new PaymentCalculateHelper(Collections.singletonList(new InsuranceBean(policies[0])));
        // Starting 2020-09-01, the quarterly plan pays in September and December of 2020: 2 × 300.
        assertEquals(2 * 300, quarterly.calculateYear(2020), 0.001);
        // "N年" is N years of payments: the quarterly one pays last in June 2022, the yearly one in 2025
        assertEquals(2 * 300, quarterly.calculateYear(2022), 0.001);
        PaymentCalculateHelper yearly = new PaymentCalculateHelper(Collections.singletonList(new InsuranceBean(policies[2])));
        // Five yearly payments from 2021 run 2021 to 2025, so 2025 still owes 6000 and 2026
        // nothing.
        assertEquals(6000, yearly.calculateYear(2025), 0.001);
        assertEquals(0, yearly.calculateYear(2026), 0.001);

        // a single premium whose cover ends in another month than it started is not a renewal
        InsuranceBean single = new InsuranceBean(policy("趸缴", "", "2020-01-15", "2021-03-20", "800"));
        // Same price but no pay type, and cover ending one year to the day after it starts, which
        // both helpers call a renewal.
        InsuranceBean renewed = new InsuranceBean(policy("", "", "2020-01-15", "2021-01-15", "800"));
        assertEquals("趸缴", PaymentCalculateHelper.getPayTypeForInsurance(single));
        assertEquals("趸缴", UserDataManager.getPayTypeForInsurance(single));
        assertEquals("续缴", PaymentCalculateHelper.getPayTypeForInsurance(renewed));
        assertEquals("续缴", UserDataManager.getPayTypeForInsurance(renewed));
    }

    @Test
    public void coverageKeepsDecimalsAndPaymentsWithoutPoliciesInForceAreEmpty() throws Exception {
        signIn(server.addUser("13800000001", "secret"));
        Policy store = new Policy();
        for (String money : new String[]{"1000.5", "2000.7"}) {
            JSONObject p = policy("年缴", "", "2020-01-01", "2050-01-01", "100").put("Liabilitys", new JSONArray().put(new JSONObject()
                    .put("SecurityMoney", money).put("LiabilityTagInfo", new JSONArray().put(new JSONObject().put("id", "5").put("name", "重疾")))));
            store.add(p.put("id", money), true);
        }
        // 1000.5 + 2000.7 must come out as 3001.2 under the 重疾 tag, keeping the decimal.
        assertEquals("3001.2", new PremiumCalculateHelper().toKeyValue().get("重疾"));

        // Status 5 on every policy leaves none in force.
        for (InsuranceBean bean : store.getList()) {
            store.update(new String[]{"id"}, new Object[]{bean.id}, new String[]{"Status"}, new Object[]{"5"});
        }
        PaymentDetailActivity payments = open(new Intent(app(), PaymentDetailActivity.class));
        ((ViewPager) payments.findViewById(R.id.payment_viewpager)).setCurrentItem(1);
        lay(payments);
        View empty = ((ViewPager) payments.findViewById(R.id.payment_viewpager)).getChildAt(1).findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void monthlyPaymentsDueOnThe31stFallOnTheLastDayOfShorterMonths() throws Exception {
        int year = LocalDate.now().getYear();
        List<InsuranceBean> monthly = Collections.singletonList(
                new InsuranceBean(policy("月缴", "1年", year + "-03-31", (year + 1) + "-03-31", "100")));
        List<LocalDate> due = new ArrayList<>();
        // Expected due days are each month's last day from March to December, for example April 30
        // and June 30.
        for (int month = 3; month <= 12; month++) {
            due.add(YearMonth.of(year, month).atEndOfMonth());
        }
        List<LocalDate> listed = new ArrayList<>();
        // Each listed payment's StartDate is its due time in epoch seconds, turned back into a
        // local date.
        for (InsuranceBean payment : UserDataManager.getUserPolicyForYear(monthly)) {
            listed.add(Instant.ofEpochSecond(Long.parseLong(payment.StartDate)).atZone(ZoneId.systemDefault()).toLocalDate());
        }
        assertEquals(due, listed);
        // Ten payments of 100 this year make 1000.0.
        assertEquals("1000.0", UserDataManager.getYearPolicyPayed(monthly));
    }
}
