/*
 * Checks the insurance overview screens against the family fixture on the stub server: the home
 * tab list before and after login, then the person and car detail screens. The rows helper lays
 * out the RecyclerView and flattens each row into one pipe-joined string, so a whole list is
 * compared in one assertion. The second test removes policies through the same Policy store the
 * screens read, and the car screen closes in response.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.manager.InsuranceManagerDetailActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

public class PolicyOverviewTest extends FamilyTest {

    /**
     * Measuring with spec 0 (unspecified) and laying out at 480 by 4000 pixels gives these short
     * lists room to attach every row, so getChildCount covers the whole list. Each row becomes
     * name|insured info|detail1|detail2, plus |detail3 only while that view is visible; the car
     * row reads 大众帕萨特||交强险…|车船税…|商业险…, its insured info being empty.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(String.join("|", texts(row, R.id.tv_name)) + "|" + String.join("|", texts(row, R.id.tv_insured_info))
                    + "|" + text(row, R.id.tv_detail1) + "|" + text(row, R.id.tv_detail2)
                    + (row.findViewById(R.id.tv_detail3).getVisibility() == View.VISIBLE ? "|" + text(row, R.id.tv_detail3) : ""));
        }
        return rows;
    }

    @Test
    public void homeTabListsEachInsuredAndTheCarOnceLoggedIn() throws Exception {
        MainActivity main = open(new Intent(app(), MainActivity.class));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_list);
        // Before anyone logs in, the list area shows the not-logged-in text.
        assertEquals("当前未登录", text(main.getWindow().getDecorView(), R.id.empty_text));

        StubServer.Account account = server.addUser(FAMILY, "secret");
        RegisterBean.AccountInfo info = new RegisterBean.AccountInfo();
        info.Uid = account.uid;
        info.UserName = account.userName;
        info.sKey = account.sKey;
        // Both the isLogin flag and onUserLogin are set, with the stub account's uid, user name
        // and sKey.
        app().isLogin = true;
        AppLifecycle.get().onUserLogin(info);
        // Four rows are expected, the three insured people and the car; they load later, hence the
        // wait.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("您还没有保单，赶快上传一张吧", text(main.getWindow().getDecorView(), R.id.empty_text));
        // Ages come from age() on the birth dates, so the expected strings stay right as years
        // pass.
        assertEquals(Arrays.asList(
                "李娜|| 女." + age("1982-05-20") + "岁|年缴保费：1200元|保单数量：1张",
                "张伟|| 男." + age("1980-03-07") + "岁|年缴保费：11650元|保单数量：4张",
                "张小宝|| 男." + age("2012-08-15") + "岁|年缴保费：2000元|保单数量：1张",
                "大众帕萨特||交强险：950.0|车船税：300.0|商业险：3200.0"), rows(list));
    }

    @Test
    public void personAndCarDetailShowThisYearsPaymentsAndTheCards() throws Exception {
        MainActivity main = startFamily();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_list);
        // Laying out first attaches the rows, without which getChildAt(1) would be null; row 1 is
        // 张伟.
        rows(list);
        list.getChildAt(1).findViewById(R.id.common_layout).performClick();
        InsuranceManagerDetailActivity person = open(next(main));
        View root = person.getWindow().getDecorView();
        assertEquals("张伟", text(root, R.id.tv_name));
        assertEquals("| 男." + age("1980-03-07") + "岁", text(root, R.id.tv_insured_info));
        assertEquals("13912345678", text(root, R.id.tv_phone));
        assertEquals("11650\n年缴保费", text(root, R.id.rb_year_pay));
        assertEquals("4\n有效保单", text(root, R.id.rb_policy_manager));
        // this year: the yearly premium on its day, twelve monthly ones and the car's two yearly ones
        List<String> pays = texts(root, R.id.tv_policy_pay);
        assertEquals(15, pays.size());
        // 张伟's yearly premium falls due on 03.10 of the current year, the cover start asserted
        // below.
        assertTrue(texts(root, R.id.tv_policy_date).contains(Constants.currentYear + ".03.10"));
        assertEquals(Arrays.asList("有效保单(4)", "过期保单(0)", "全部保单(4)"), Arrays.asList(text(root, R.id.rb_use_policy),
                text(root, R.id.rb_timeout), text(root, R.id.rb_all)));
        assertTrue(texts(root, R.id.insurance_item_detail_06_tv).contains("有效期：2016-03-10至2076-03-10"));

        ((ViewPager) person.findViewById(R.id.ll_container)).setCurrentItem(1);
        lay(person);
        RecyclerView cards = (RecyclerView) person.findViewById(R.id.recycler_view);
        cards.getChildAt(0).performClick();
        Intent detail = next(person);
        assertEquals(NewInsuranceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries only the policy id; reloading that row from the store shows the first
        // card is 张伟's.
        InsuranceBean first = new InsuranceBean(new Policy().query(new String[]{"id"}, new Object[]{detail.getStringExtra("InsuranceId")}));
        assertEquals("张伟", first.BInsured);

        // A plate number as the name extra opens the car view, titled by the model, with the plate
        // where a phone would be.
        InsuranceManagerDetailActivity car = open(new Intent(app(), InsuranceManagerDetailActivity.class).putExtra("name", "京A12345"));
        root = car.getWindow().getDecorView();
        assertEquals("大众帕萨特", text(root, R.id.tv_name));
        assertEquals("京A12345", text(root, R.id.tv_phone));
        // 4450 is the car's three yearly charges: 950 + 300 + 3200.
        assertEquals("4450\n年缴保费", text(root, R.id.rb_year_pay));
        assertTrue(texts(root, R.id.insurance_item_detail_04_tv).contains("车船税：300/年"));

        // the screen follows the store: without the car's policies it closes
        Policy policy = new Policy();
        for (InsuranceBean bean : policy.getList()) {
            if (bean.SpecilInfo.has("vehicleInformation")) {
                policy.remove(bean);
            }
        }
        waitFor(car::isFinishing);
    }
}
