/*
 * Runs the second registration screen. It takes the phone and password passed in the arguments,
 * shows the phone partly masked, and collects the SMS code plus an optional broker field before
 * asking RegisterPresenter to register. A Handler drives a 60-second countdown on the resend text:
 * smsResult(true) restarts it, and the presenter's results arrive through the RegisterView
 * callbacks. On a successful loginResult, the host activity is finished with RESULT_OK.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.login.presenter.RegisterPresenter;
import cn.zalsazo.baoxianguanjia.login.view.RegisterView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.utils.EditDialogUtils;

public class RegisterSecondStep extends MvpFragment<RegisterPresenter> implements RegisterView {

  /**
   * Filled from the fragment arguments in onInitViews; they stay empty strings if no arguments
   * were given.
   */
  private String mPassword = "", mPhone = "";
  private EditText mMsgET, mBrokerNameET;
  private TextView mSubmitTV, mPhoneTV, mReCheckTv;
  /**
   * Seconds left before resending is allowed; only the handler decrements it.
   */
  private int remainTime;
  private static final int MAX_TIME = 60;

  private Handler mHandler;
  private static final int VERIFY = 100;
  /**
   * Kept from setContentView so showVerifyCodeDialog can inflate its dialog layout later.
   */
  protected LayoutInflater mInflater;

  @Override public void onInitViews() {
    setTitle("注册");
    setRightText("登录", this);
    mMsgET = (EditText) findViewById(R.id.et_code);
    mBrokerNameET = (EditText) findViewById(R.id.et_broker_name);
    mSubmitTV = (TextView) findViewById(R.id.tv_submit);
    mPhoneTV = (TextView) findViewById(R.id.phone_tv);
    mReCheckTv = (TextView) findViewById(R.id.tv_re_check);
    Bundle arguments = getArguments();
    if (arguments != null) {
      mPhone = arguments.getString("phone");
      mPassword = arguments.getString("password");
    }
    // The handler must exist before smsResult(true), which posts to it.
    initHandler();
    // This page opens only after the first step's SMS send succeeded, so the countdown starts
    // right away.
    smsResult(true);// 开始倒计时
    WindowUtils.showSoftInputMethod(mActivity, mMsgET);
  }

  @Override public void onInitData() {
    String phone = mPhone;
    if (Utils.isMobileNO(phone)) {
      char[] array = phone.toCharArray();
      // Positions 3 to 6 are replaced, so "13912345678" is shown as "139****5678"; a number that
      // isUtils.isMobileNO rejects is shown unmasked.
      for (int i = 3; i < 7; i++) {
        array[i] = '*';
      }
      phone = new String(array);
    }
    mPhoneTV.setText(phone);
  }

  @Override public void onInitListener() {
    mSubmitTV.setOnClickListener(this);
    mMsgET.addTextChangedListener(new TextListener());
    mReCheckTv.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.tv_submit) {//提交信息
      register();
    } else if (view.getId() == R.id.tv_re_check) {
      // The resend text is made unclickable before the request; smsResult then either restarts the
      // countdown or makes it clickable again on failure.
      toggleCheckButton(false);
      mvpPresenter.sendCheckCode(null, "registerMsg");
    } else {
      // The right title text and any other click pop the back stack up to and including the entry
      // named "RegisterFirstStepPage".
      getActivity().getSupportFragmentManager()
          .popBackStackImmediate("RegisterFirstStepPage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  public void register() {
    // The phone is checked before the SMS code; only when both are non-empty does registration
    // start.
    if (TextUtils.isEmpty(getPhoneNum())) {
      ToastUtils.show(getActivity(), "注册的手机号不能为空");
    } else if (TextUtils.isEmpty(getVerifyCode())) {
      ToastUtils.show(getActivity(), "验证码不能为空");
    } else {
      mvpPresenter.register();// 注册
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (mHandler != null) {
      // 100 is the VERIFY code, so pending countdown ticks are dropped and stop touching views
      // after destroy.
      mHandler.removeMessages(100);
    }
  }

  @Override public View setContentView(LayoutInflater inflater) {
    mInflater = inflater;
    return inflater.inflate(R.layout.register_second_step, null);
  }

  private class TextListener implements TextWatcher {

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override public void afterTextChanged(Editable editable) {
      String msgCode = mMsgET.getText().toString();
      // The submit button is enabled from 4 characters: "123" keeps it disabled and "1234" enables
      // it.
      if (msgCode.length() >= 4 && !mSubmitTV.isEnabled()) {
        mSubmitTV.setEnabled(true);
      } else if (msgCode.length() < 4 && mSubmitTV.isEnabled()) {
        mSubmitTV.setEnabled(false);
      }
    }
  }

  //button 是否可以点击
  public void toggleCheckButton(boolean b) {
    mReCheckTv.setClickable(b);
  }

  //获取密码
  @Override public String getPassword() {
    return mPassword;
  }

  //获取经纪人
  @Override public String getBrokerPhone() {
    return mBrokerNameET.getText().toString();
  }

  //获取手机号码
  @Override public String getPhoneNum() {
    return mPhone;
  }

  //短信发送结果
  @Override public void smsResult(boolean result) {
    if (result) {
      remainTime = MAX_TIME;
      mReCheckTv.setText("重新发送(" + remainTime + "s)");
      // Clears any pending tick first, so a restart does not run two countdowns that each
      // decrement remainTime every second.
      mHandler.removeMessages(VERIFY);
      mHandler.sendEmptyMessageDelayed(VERIFY, 1000);
      toggleCheckButton(false);
    } else {
      toggleCheckButton(true);
    }
  }

  /**
   * 展示图形验证码
   */
  @Override public void showVerifyCodeDialog() {
    View view = mInflater.inflate(R.layout.layout_dialog_verifycode,null);
    final EditText mVerifyCodeET = (EditText) view.findViewById(R.id.et_verifycode);
    final ImageView mVerifyCodeIV = (ImageView) view.findViewById(R.id.verifycode_dialog);
    ((TextView) view.findViewById(R.id.password_dialog)).setVisibility(View.GONE);
    mVerifyCodeIV.setVisibility(View.VISIBLE);
    // Unlike the first step, the image is loaded through ImageUtils, keyed on the phone passed in
    // from the first step.
    ImageUtils.showVerifyCode(mVerifyCodeIV, mPhone);
    mVerifyCodeIV.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ImageUtils.showVerifyCode(mVerifyCodeIV,mPhone);
      }
    });
    EditDialogUtils.NewAlertCustomDialog(getActivity(), "请输入图片验证码", view,
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            String s = mVerifyCodeET.getText().toString();
            // An empty entry keeps the dialog open and refocuses the keyboard; a non-empty code
            // retries the SMS send and closes the dialog.
            if (TextUtils.isEmpty(s)) {
              ToastUtils.show(getActivity(), "点击输入验证码");
              WindowUtils.showSoftInputMethod(getActivity(), mVerifyCodeET);
            } else {
              mvpPresenter.sendCheckCode(s, "registerMsg");
              EditDialogUtils.dismissDialog();
            }
          }
        }, true, new View.OnClickListener() {
          @Override public void onClick(View view) {
            EditDialogUtils.dismissDialog();
          }
        });
  }

  //获取短信验证码
  @Override public String getVerifyCode() {
    return mMsgET.getText().toString();
  }

  //登录结果
  @Override public void loginResult(boolean result) {
    // The result can arrive after the fragment is detached, when getActivity() returns null.
    if (getActivity() == null) return;
    if (result) {
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    }
  }

  //倒计时
  public void initHandler() {
    mHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        switch (msg.what) {
          case VERIFY:
            if (mHandler != null) {
              // Starting from 60, each tick decrements and reschedules itself. After 60 ticks
              // remainTime is 0, so the next tick makes the resend text clickable and restores its
              // label, about 61 seconds after the countdown starts.
              if (remainTime > 0) {
                remainTime--;
                mHandler.sendEmptyMessageDelayed(VERIFY, 1000);
                mReCheckTv.setText("重新发送(" + remainTime + "s)");
              } else {
                toggleCheckButton(true);
                mReCheckTv.setText(R.string.btn_check_card);
              }
            }
            break;
        }
      }
    };
  }

  @Override protected RegisterPresenter createPresenter() {
    RegisterPresenter presenter = new RegisterPresenter();
    presenter.attachView(this);
    return presenter;
  }
}
