/*
 * Runs the first registration screen. It collects a phone number and a password, enables the next
 * button only while both are valid and the protocol box is checked, and asks SmsCodePresenter to
 * send a registration SMS code. The presenter reaches this fragment through the SmsCodeView
 * methods: getPhoneNum supplies the number, showVerifyCodeDialog collects an image code that goes
 * back through sendCheckCode, and smsResult(true) opens RegisterSecondStep with the phone and
 * password as its arguments. onInitViews must bind the views before onInitListener attaches
 * listeners to them.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.presenter.SmsCodePresenter;
import cn.zalsazo.baoxianguanjia.login.view.SmsCodeView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.user.UserProtocolActivity;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.utils.EditDialogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterFirstStep extends MvpFragment<SmsCodePresenter> implements SmsCodeView {
  private CheckBox mCB;
  private EditText mPhoneET, mPasswordET;
  private TextView mNextTV;
  private static final String IMG_URL = "http://www.insure-app.example//util/image";

  @Override public void onInitViews() {
    setTitle("注册");
    // The right-side title text uses this fragment as its click listener, so its clicks reach the
    // else branch of onClick.
    setRightText("登录", this);
    mPhoneET = (EditText) findViewById(R.id.et_phone);
    mPasswordET = (EditText) findViewById(R.id.et_password);
    mNextTV = (TextView) findViewById(R.id.tv_next);
    mCB = (CheckBox) findViewById(R.id.protocol_cb);
  }

  @Override public void onInitData() {
  }

  @Override public void onInitListener() {
    mNextTV.setOnClickListener(this);
    findViewById(R.id.user_protocol).setOnClickListener(this);
    mCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @SuppressLint("ResourceAsColor") @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Re-evaluates the next button on every check change, because the protocol box is one of
        // the three enabling conditions.
        updateNextEnabled();
      }
    });
    // Each field gets its own watcher, but both call the same check, so editing either field
    // re-validates both.
    mPhoneET.addTextChangedListener(new TextListener());
    mPasswordET.addTextChangedListener(new TextListener());
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.tv_next) {//发送短信验证码
      // No image code is passed on the first attempt; if one is needed, showVerifyCodeDialog
      // retries this call with the typed code.
      mvpPresenter.sendCheckCode(null, "registerMsg");
    } else if (view.getId() == R.id.user_protocol) {
      Intent intent = new Intent(mActivity, UserProtocolActivity.class);
      startActivity(intent);
    } else {
      // Any other click, including the right title text, pops the back stack up to and including
      // this page's own entry.
      getActivity().getSupportFragmentManager()
          .popBackStackImmediate(getPageName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  @Override public View setContentView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.register_first_step, null);
  }

  /**
   * 获取手机号码
   */
  @Override public String getPhoneNum() {
    // Read live at call time, so the presenter and the image URL always get what is currently
    // typed.
    return mPhoneET.getText().toString();
  }

  /**
   * 短信验证码发送结果
   */
  @Override public void smsResult(boolean result) {
    if (result) {
      // The keys "phone" and "password" must match what RegisterSecondStep reads from its
      // arguments in onInitViews.
      CoreSwitchBean switchBean = new CoreSwitchBean("RegisterSecondStepPage", RegisterSecondStep.class);
      Bundle bundle = new Bundle(2);
      bundle.putString("phone", mPhoneET.getText().toString());
      bundle.putString("password", mPasswordET.getText().toString());
      switchBean.setBundle(bundle);
      // Added to the back stack so pressing back returns to this filled-in form.
      switchBean.setAddToBackStack(true);
      switchBean.setAnim(CoreAnim.slide);
      switchPage(switchBean);
    }
  }

  /**
   * 展示图片验证码
   */
  @Override public void showVerifyCodeDialog() {
    View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_verifycode, null);
    final EditText editText = (EditText) view.findViewById(R.id.et_verifycode);
    final ImageView imageView = (ImageView) view.findViewById(R.id.verifycode_dialog);
    // The image is requested as soon as the dialog view is built, keyed on the current phone
    // number.
    loadVerifyCode(imageView);
    ((TextView) view.findViewById(R.id.password_dialog)).setVisibility(View.GONE);
    imageView.setVisibility(View.VISIBLE);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Tapping the image fetches a fresh code image.
        loadVerifyCode(imageView);
      }
    });
    EditDialogUtils.NewAlertCustomDialog(mActivity, "请输入图片验证码", view, new View.OnClickListener() {
      @Override public void onClick(View v) {
        String s = editText.getText().toString();
        // An empty entry keeps the dialog open, shows a toast and reopens the keyboard; only a
        // non-empty code is sent and closes the dialog.
        if (TextUtils.isEmpty(s)) {
          ToastUtils.show(mActivity, "点击输入验证码");
          WindowUtils.showSoftInputMethod(mActivity, editText);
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

  @Override public String getVerifyCode() {
    return null;
  }

  private void loadVerifyCode(ImageView imageView) {
    ImageLoader instance = ImageLoader.getInstance();
    // For example, phone "13912345678" requests IMG_URL + "?username=13912345678".
    instance.displayImage(IMG_URL + "?username=" + getPhoneNum(), imageView);
  }

  @Override public void loginResult(boolean result) {

  }

  private class TextListener implements TextWatcher {

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void afterTextChanged(Editable editable) {
      updateNextEnabled();
    }
  }

  /**
   * All three conditions must hold at once: a number accepted by Utils.isMobileNO, a password of
   * at least 6 characters, and a checked box. For example, a 5-character password keeps the button
   * disabled.
   */
  private void updateNextEnabled() {
    String phone = mPhoneET.getText().toString();
    String password = mPasswordET.getText().toString();
    if (Utils.isMobileNO(phone) && password.length() >= 6 && mCB.isChecked()) {
      // setEnabled is called only when the state actually changes.
      if (!mNextTV.isEnabled()) {
        mNextTV.setEnabled(true);
      }
    } else {
      if (mNextTV.isEnabled()) {
        mNextTV.setEnabled(false);
      }
    }
  }

  @Override protected SmsCodePresenter createPresenter() {
    SmsCodePresenter presenter = new SmsCodePresenter();
    // Attaching this view lets the presenter call back into the SmsCodeView methods.
    presenter.attachView(this);
    return presenter;
  }
}
