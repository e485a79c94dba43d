/*
 * Lets the user rename a medical card. The field is prefilled with the Name extra, and tapping the
 * right-hand text checks the input before the presenter saves it under the Mid extra. The
 * presenter reads the text through getName and closes the screen through onEditCallback.
 */
package cn.zalsazo.baoxianguanjia.medical;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.medical.presenter.EditMedicalNamePresenter;
import cn.zalsazo.baoxianguanjia.medical.view.EditMedicalNameView;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;

/**
 * 编辑医保卡姓名页面
 *
 */

public class EditMedicalNameActivity extends MvpActivity<EditMedicalNamePresenter> implements EditMedicalNameView{
    private static final String TAG = "BXDD/EditMedicalNameActivity";

    private ClearableEditText etChangeName;
    /**
     * Card id from the Mid extra, or 0 when the extra is missing.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_medical_name);
        setLeft(true, true, "编辑医保卡姓名");
        setRight("完成", this);
        etChangeName = (ClearableEditText) findViewById(R.id.et_change_name);
        etChangeName.setText(getIntent().getStringExtra("Name"));
        // Places the cursor after the prefilled name.
        etChangeName.setSelection(etChangeName.length());
        // 沉浸模式
        enableSystemBarTint();
        mid = getIntent().getIntExtra("Mid",0);
    }

    @Override
    protected EditMedicalNamePresenter createPresenter() {
        EditMedicalNamePresenter presenter = new EditMedicalNamePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.right_text:
                String name = etChangeName.getText().toString();
                String oldName = getIntent().getStringExtra("Name");
                // An empty name, or one equal to the original, shows a toast and sends nothing, so
                // only a changed, non-empty name reaches the presenter.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(context,"用户名不能为空");
                } else if (name.equals(oldName)) {
                    ToastUtils.show(context,"用户名相同");
                } else {
                    mvpPresenter.editName(mid);
                }
                break;

        }

    }

    @Override
    public String getName() {
        return etChangeName.getText().toString();
    }

    @Override
    public void onEditCallback() {
        // Closes the screen once the presenter reports the edit done.
        finish();
    }
}
