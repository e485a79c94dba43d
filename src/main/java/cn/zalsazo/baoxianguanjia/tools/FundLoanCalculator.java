package cn.zalsazo.baoxianguanjia.tools;

import android.app.Activity;

/**
 * 公积金贷款计算
 *
 */
public class FundLoanCalculator extends Activity {
}
