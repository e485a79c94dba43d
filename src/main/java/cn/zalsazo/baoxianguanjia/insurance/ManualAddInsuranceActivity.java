/*
 * Collects a manually entered insurance policy and hands submission to ManualAddPresenter, which
 * this activity serves as a ManualAddView. The getters expose each form field's current text, and
 * the save checkbox becomes a 1 or 0 flag. The company field is filled by picking from
 * CompanyListActivity rather than by the presenter. The view callbacks let the presenter show
 * messages or a progress dialog, close the screen, or move on to MainActivity.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.insurance.presenter.ManualAddPresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.ManualAddView;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.tools.CompanyListActivity;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

/**
 * 手动添加保单
 * 
 */
public class ManualAddInsuranceActivity extends MvpActivity<ManualAddPresenter> implements ManualAddView {

	private ClearableEditText mCompanyET;
	private ClearableEditText mProduceET;
	private ClearableEditText mInsuredIDET;
	private ClearableEditText mInsuredAmountET;
	private ClearableEditText mInsuredNameET;
	private ClearableEditText mInsuredIDCardET;
	private CheckBox mCB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manualadd);
		initView();
		initData();
	}

	/**
	 * The view is attached before the presenter is returned, so mvpPresenter can use the getters
	 * and callbacks as soon as the base class stores it.
	 */
	@Override
	protected ManualAddPresenter createPresenter() {
		ManualAddPresenter presenter = new ManualAddPresenter();
		presenter.attachView(this);
		return presenter;
	}

	private void initView() {
		setLeft(true, true, "手动添加");
		mCompanyET = (ClearableEditText) findViewById(R.id.et_company);
		mProduceET = (ClearableEditText) findViewById(R.id.et_produce);
		mInsuredIDET = (ClearableEditText) findViewById(R.id.et_iid);
		mInsuredAmountET = (ClearableEditText) findViewById(R.id.et_amount);
		mInsuredNameET = (ClearableEditText) findViewById(R.id.et_name);
		mInsuredIDCardET = (ClearableEditText) findViewById(R.id.et_idcard);
		mCB = (CheckBox) findViewById(R.id.cb_save);
		// Confirm clicks go to this activity's onClick, which starts the presenter's addInsurance.
		findViewById(R.id.manual_confirm).setOnClickListener(this);
		// Checking or unchecking the save box is what enables or disables the confirm button.
		mCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				toggleSubmitBtn(b);
			}
		});
	}

	/**
	 * Sets the enabled state and the matching background together: blue when enabled, gray when
	 * disabled, so the button's look follows whether it can be pressed.
	 */
	private void toggleSubmitBtn(boolean b){
		findViewById(R.id.manual_confirm).setEnabled(b);
		if (b){
			findViewById(R.id.manual_confirm).setBackgroundResource(R.drawable.button_bule);
		}else {
			findViewById(R.id.manual_confirm).setBackgroundResource(R.drawable.button_gray);
		}
	}

	private void initData() {
		// Taps on the company field go to onClick, which opens the company picker.
		mCompanyET.setOnClickListener(this);//点击选择保险公司
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.et_company:
				Intent companyIntent = new Intent(context, CompanyListActivity.class);
				companyIntent.putExtra("title", "选择保险公司");
				companyIntent.putExtra("type", CompanyListActivity.FLAG_TYPE_CHOICE_COMPANY);
				// Request code 1 is sent, but onActivityResult never checks it and reacts only to
				// RESULT_OK.
				startActivityForResult(companyIntent, 1);
				break;
			case R.id.manual_confirm:
				mvpPresenter.addInsurance();
				break;
		}
	}

	@Override
	public String getCompanyName() {
		return mCompanyET.getText().toString();
	}

	@Override
	public String getProduceName() {
		return mProduceET.getText().toString();
	}

	@Override
	public String getInsuranceID() {
		return mInsuredIDET.getText().toString();
	}

	@Override
	public String getInsuredAmount() {
		return mInsuredAmountET.getText().toString();
	}

	@Override
	public String getInsuredName() {
		return mInsuredNameET.getText().toString();
	}

	@Override
	public String getInsuredIDCard() {
		return mInsuredIDCardET.getText().toString();
	}

	/**
	 * Converts the checkbox into an int flag: checked gives 1, unchecked gives 0.
	 */
	@Override
	public int isSaveInsured() {
		return mCB.isChecked() == true ? 1 : 0;
	}

	@Override
	public void gotoInurance(String bInsuranceName) {
		// The FamilyProtectionFragment class name goes under the fragment-name key, and the given
		// value goes under "selectedIdcard". finish() then closes this form.
		Bundle bundle = new Bundle(1);
		bundle.putString("bundle_params_framgment_name", FamilyProtectionFragment.class.getName());
		bundle.putString("selectedIdcard", bInsuranceName);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void toast(String content) {
		ToastUtils.show(this, content);
	}

	@Override
	public void showLoading(String content) {
		ProgressDialogUtil.show(this, content);
	}

	@Override
	public void back() {
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with a non-empty "companyName" extra change the field; an empty
		// or missing name leaves the current text as it is.
		if (resultCode == RESULT_OK) {
			String cName = data.getStringExtra("companyName");
			if (!TextUtils.isEmpty(cName)) {
				mCompanyET.setText(cName);
			}
		}
	}

}
