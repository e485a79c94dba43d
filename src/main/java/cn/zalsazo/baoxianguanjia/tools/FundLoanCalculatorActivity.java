/*
 * Only inflates the fund_loan_calculator layout; the activity itself adds no behaviour.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.app.Activity;
import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.R;

/**
 * 贷款计算器
 */
public class FundLoanCalculatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_loan_calculator);
	}
}
