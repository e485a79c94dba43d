/*
 * Shows the saved contacts in a list and opens a detail page for a tapped contact or an add page
 * from the title bar's right icon. Both pages are opened for a result under REQUEST_MODIFY, and
 * any RESULT_OK coming back reloads the contacts from Contact into the adapter. The adapter is
 * created in onInitListener but attached in onInitData, so it reaches the list only if
 * onInitListener has already run.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;

import java.util.List;

public class CommonContactFragment extends BaseFragment {
    /**
     * Shared by the add page and the detail page. onFragmentResult does not check which one
     * answered.
     */
    public static final int REQUEST_MODIFY = 102;
    private ListView mListView;
    private Contact mContact;
    private CommonContactAdapter mCommonAdapter;

    @Override
    public void onInitViews() {
        setTitle("常用联系人");
        setRightImg(R.drawable.btn_tianjia, this);
        mListView = (ListView) findViewById(R.id.insurancer_list);
        // Shown while the adapter reports zero rows.
        mListView.setEmptyView(findViewById(R.id.no_contact));
        // A blank header that cannot be selected. Row clicks come from the adapter's own listener,
        // which reports adapter positions, not ListView positions.
        mListView.addHeaderView(new View(mActivity), null, false);
        mContact = new Contact();
    }

    @Override
    public void onInitData() {
        mListView.setAdapter(mCommonAdapter);
    }

    @Override
    public void onInitListener() {

        List<ContactBean> list = mContact.getList();

        mCommonAdapter = new CommonContactAdapter(mActivity, list);

        mCommonAdapter.setOnItemClickListener(new CommonContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int aPosition, ContactBean contact, int num) {
                ClickStatisticsUtils.click(mActivity, "j0304");
                // 生成请求
                Bundle aBundle = new Bundle();
                // These keys must match the ones ContactInfoFragment reads from its arguments.
                aBundle.putSerializable("Contact_info", contact);
                aBundle.putSerializable("Contact_insurance_num", num);

                CoreSwitchBean switchBean = new CoreSwitchBean("ContactInformationPage", ContactInfoFragment.class, aBundle);
                switchBean.setRequestCode(REQUEST_MODIFY);
                // The result comes back through onFragmentResult.
                getSwitcher().switchPageForResult(switchBean, CommonContactFragment.this);
            }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.change_lianxiren, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_iv:
                ClickStatisticsUtils.click(mActivity, "j0302");
                CoreSwitchBean switchBean = new CoreSwitchBean("ContactInformationPage", AddContactFragment.class, null);
                switchBean.setRequestCode(REQUEST_MODIFY);
                getSwitcher().switchPageForResult(switchBean, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. The whole list is read again rather than patched.
        if (resultCode == Activity.RESULT_OK) {
            List<ContactBean> list = mContact.getList();
            mCommonAdapter.notifyDataChanged(list);

        }
    }

}
