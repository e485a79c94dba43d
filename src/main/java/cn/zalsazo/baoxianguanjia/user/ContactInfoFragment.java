/*
 * Detail page for one contact passed in the fragment arguments, showing its name, ID card, phone
 * and policy count. Each field row opens BaseModifyActivity with the current value, the contact id
 * and the Uid. A successful result updates the view and the bean, stores the bean through Contact
 * with the returned version, and marks this fragment's result OK so the list page reloads.
 * Deleting asks for confirmation, hands the contact to the presenter, and onDeleteCallback then
 * returns to the list with RESULT_OK.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.user.presenter.ContactInfoPresenter;
import cn.zalsazo.baoxianguanjia.user.view.ContactInfoView;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

import com.google.gson.Gson;

public class ContactInfoFragment extends MvpFragment<ContactInfoPresenter> implements ContactInfoView {
    /**
     * These codes tell onActivityResult which field the returned text belongs to.
     */
    private static final int REQUEST_MODIFY_NAME = 50;
    private static final int REQUEST_MODIFY_PHONE = 51;
    private static final int REQUEST_MODIFY_IDCARD = 52;
    private TextView contactName;
    private TextView contactIDCard;
    private TextView contactPhone;
    private TextView contactBaoDan;
    private Contact mContact;
    /**
     * The contact from the arguments. It is edited in place when a field change comes back.
     */
    private ContactBean contact;

    @Override
    public void onInitViews() {

        contactName = (TextView) findViewById(R.id.contactinfo_name);
        contactIDCard = (TextView) findViewById(R.id.contactinfo_idcard);
        contactPhone = (TextView) findViewById(R.id.contactinfo_phone);

        contactBaoDan = (TextView) findViewById(R.id.contactinfo_baodan);

        mContact = new Contact();

    }

    @Override
    public void onInitData() {
        Bundle aBundle = getArguments();
        // The arguments must hold a ContactBean under this key, or the setText calls below fail.
        contact = (ContactBean) aBundle.getSerializable("Contact_info");
        int num = 0;
        // The count is read through toString and Utils.String2Int. When the key is absent it stays
        // 0.
        if (aBundle.get("Contact_insurance_num") != null) {
            num = Utils.String2Int(aBundle.get("Contact_insurance_num").toString());
        }
        contactBaoDan.setText("保单：" + num);

        contactName.setText(contact.Name);
        contactIDCard.setText(contact.IDCard);
        contactPhone.setText(contact.Phone);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactinfo_layout1:
                ClickStatisticsUtils.click(mActivity, "j0306");
                Intent intentName = new Intent(mActivity, BaseModifyActivity.class);
                intentName.putExtra("intent_modify", Constants.INTENT_MODIFY_CONTACT_NAME);
                // The text currently shown is passed as the starting value, so earlier edits on
                // this page carry over.
                intentName.putExtra("intent_params", contactName.getText().toString());
                intentName.putExtra("is_contact", true);
                // The id is sent as a string by joining it to an empty string.
                intentName.putExtra("contactId", "" + contact.id);
                intentName.putExtra("intent_Uid", contact.Uid);
                startActivityForResult(intentName, REQUEST_MODIFY_NAME);
                break;
            case R.id.contactinfo_layout2:
                ClickStatisticsUtils.click(mActivity, "j0308");
                Intent intentPhone = new Intent(mActivity, BaseModifyActivity.class);
                intentPhone.putExtra("intent_modify", Constants.INTENT_MODIFY_CONTACT_PHONE);
                intentPhone.putExtra("intent_params", contactPhone.getText().toString());
                intentPhone.putExtra("is_contact", true);
                intentPhone.putExtra("contactId", "" + contact.id);
                intentPhone.putExtra("intent_Uid", contact.Uid);
                startActivityForResult(intentPhone, REQUEST_MODIFY_PHONE);
                break;
            case R.id.contactinfo_layout3:
                ClickStatisticsUtils.click(mActivity, "j0310");
                Intent intentIDCard = new Intent(mActivity, BaseModifyActivity.class);
                intentIDCard.putExtra("intent_modify", Constants.INTENT_MODIFY_CONTACT_IDCARD);
                intentIDCard.putExtra("intent_params", contactIDCard.getText().toString());
                intentIDCard.putExtra("is_contact", true);
                intentIDCard.putExtra("intent_Uid", contact.Uid);
                intentIDCard.putExtra("contactId", "" + contact.id);
                startActivityForResult(intentIDCard, REQUEST_MODIFY_IDCARD);
                break;
            case R.id.delete_contact:
                // Rapid repeat taps are ignored so that only one confirmation dialog opens.
                if (!Utils.isFastDoubleClick()) {
                    ClickStatisticsUtils.click(mActivity, "j0305");
                    DialogUtils.showConfirmDialog(getActivity(), "确定删除该联系人吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only after confirmation. The presenter reports success through
                            // onDeleteCallback.
                            mvpPresenter.deleteContact(contact);
                        }
                    });
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onInitListener() {
        findViewById(R.id.contactinfo_layout1).setOnClickListener(this);
        findViewById(R.id.contactinfo_layout2).setOnClickListener(this);
        findViewById(R.id.contactinfo_layout3).setOnClickListener(this);
        findViewById(R.id.contactinfo_layout4).setOnClickListener(this);
        findViewById(R.id.delete_contact).setOnClickListener(this);

        setTitle("联系人详情");
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_contactinfo, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: RESULT_OK, an intent, and a modify_response extra.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("modify_response") != null) {
            String response = data.getStringExtra("modify_response");
            // Defaults to 1 when the extra is absent.
            int newVersion = data.getIntExtra("newVersion", 1);

            // An unknown request code changes no field, but the version is still set, the bean is
            // still stored and the result is still marked OK.
            switch (requestCode) {
                case REQUEST_MODIFY_NAME:
                    contactName.setText(response);
                    contact.Name = response;
                    break;
                case REQUEST_MODIFY_PHONE:
                    contactPhone.setText(response);
                    contact.Phone = response;
                    break;
                case REQUEST_MODIFY_IDCARD:
                    contactIDCard.setText(response);
                    contact.IDCard = response;
                    break;
                default:
                    break;
            }
            // The version is set before the update so that the stored row carries it.
            mContact.setVersion(newVersion);
            // The bean goes through Gson to JSON, then JsonUtil.generateObject, and is handed to
            // update together with the field names id and Uid.
            mContact.update(JsonUtil.generateObject(new Gson().toJson(contact)), "id", "Uid");
            //如果修改了，要回调刷新列表
            setFragmentResult(Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onDeleteCallback() {
        // The result is set before popping so that CommonContactFragment receives RESULT_OK and
        // reloads its list.
        setFragmentResult(Activity.RESULT_OK, null);
        popToBack();
    }

    @Override
    protected ContactInfoPresenter createPresenter() {
        // The view is attached here so the presenter can call onDeleteCallback.
        ContactInfoPresenter contactInfoPresenter=new ContactInfoPresenter();
        contactInfoPresenter.attachView(this);
        return contactInfoPresenter;
    }
}
