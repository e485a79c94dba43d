/*
 * Collects a new contact's name, ID card number and phone number and leaves saving to an
 * AddContactPresenter that is attached to this fragment as its view. Tapping the submit text
 * records a click statistic and asks the presenter to add the contact; the entered values are
 * exposed through getName, getPhone and getIDCard. When the presenter reports success through
 * onAddCallback, the fragment returns RESULT_OK to whoever opened it and pops itself off the back
 * stack.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.user.presenter.AddContactPresenter;
import cn.zalsazo.baoxianguanjia.user.view.AddContactView;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;

/**
 * 添加联系人的 Fragment
 */
public class AddContactFragment extends MvpFragment<AddContactPresenter> implements AddContactView {
    private ClearableEditText etContactName;
    private ClearableEditText etContactIdCard;
    private ClearableEditText etContactPhone;
    private TextView tvContact;
    private Contact mContact;

    @Override
    public void onInitViews() {
        etContactName = (ClearableEditText) findViewById(R.id.add_contact_name);
        etContactIdCard = (ClearableEditText) findViewById(R.id.add_contact_idcard);
        etContactPhone = (ClearableEditText) findViewById(R.id.add_contact_phone);

        tvContact = (TextView) findViewById(R.id.tv_contact);

        setTitle("添加联系人");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_contact:
                // The click is logged under the event key "j0303" before the add request starts.
                ClickStatisticsUtils.click(mActivity,"j0303");
                mvpPresenter.addContact();
                break;
        }
    }

    @Override
    public void onInitData() {
        mContact = new Contact();
    }

    @Override
    public void onInitListener() {
        tvContact.setOnClickListener(this);
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's own layout params are not applied here.
        return inflater.inflate(R.layout.activity_add_contact, null);
    }

    @Override
    protected AddContactPresenter createPresenter() {
        AddContactPresenter presenter = new AddContactPresenter();
        // Attaching this fragment lets the presenter read the fields and call onAddCallback back.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public String getName() {
        // These getters return the raw text without trimming, so an empty field gives an empty
        // string.
        return etContactName.getText().toString();
    }

    @Override
    public String getPhone() {
        return etContactPhone.getText().toString();
    }

    @Override
    public String getIDCard() {
        return etContactIdCard.getText().toString();
    }

    @Override
    public void onAddCallback() {
        // Only the result code is sent back; no data intent accompanies it.
        setFragmentResult(Activity.RESULT_OK, null);
        popToBack();
    }
}
