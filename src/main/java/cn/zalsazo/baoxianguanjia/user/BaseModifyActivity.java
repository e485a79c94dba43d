/*
 * One screen edits a single field of either the user's profile (name, ID card, address, phone) or
 * a contact (name, ID card, phone), picked by the "intent_modify" extra. initIntent sets the
 * title, hint and any prefilled old value, and records the field key the presenter is later given:
 * modifyType for the user, contactType for a contact. onClick checks the input for its type and
 * then asks the presenter to modify the contact or the user, and the presenter reads the text
 * through getContent. When onModifyCallback delivers the response, dealResult puts the new value
 * and the returned Version into a result intent, sets RESULT_OK and finishes.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.user.presenter.BaseModifyPresenter;
import cn.zalsazo.baoxianguanjia.user.view.BaseModifyView;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;

import org.json.JSONObject;

/**
 * 该Activity复用于
 * 修改用户信息
 * 修改联系人信息
 */
public class BaseModifyActivity extends MvpActivity<BaseModifyPresenter> implements BaseModifyView {

    private TextView title;//标题内容
    /**
     * Holds one of the Constants.INTENT_MODIFY_* values and selects the branch both in initIntent
     * and in onClick.
     */
    private int type;//类型
    /**
     * Several cases in initIntent call params.contains, so callers must supply "intent_params" for
     * those types.
     */
    private String params;//之前信息
    private ClearableEditText edit;//用户编辑文本域
    private int uid;//用户id
    /**
     * Set only by the three contact cases and passed to modifyContact as the field key.
     */
    private String contactType;
    private String contactId;//修改的联系人的id
    private boolean isContact;//是否是修改联系人
    /**
     * Set by the user name, ID card and address cases and passed to modifyUser.
     */
    private String modifyType;
    private TextView mUpdateContact; //提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_modify);
        enableSystemBarTint();
        title = (TextView) findViewById(R.id.modify_title);
        edit = (ClearableEditText) findViewById(R.id.et_modify);
        mUpdateContact = (TextView) findViewById(R.id.update_contact);
        mUpdateContact.setOnClickListener(this);
        initIntent();
    }

    @Override
    protected BaseModifyPresenter createPresenter() {
        BaseModifyPresenter presenter = new BaseModifyPresenter();
        presenter.attachView(this);
        return presenter;
    }

    private void initIntent(){
        Intent intent = getIntent();
        if (intent != null){
            // A missing extra gives 0; a type matching no case leaves the layout's own title and
            // hint in place.
            type = intent.getIntExtra("intent_modify",0);
            params = intent.getStringExtra("intent_params");
            uid = intent.getIntExtra("intent_Uid",0);
            // Decides on its own, apart from type, whether submission goes to modifyContact or
            // modifyUser.
            isContact = intent.getBooleanExtra("is_contact",false);
            contactId = intent.getStringExtra("contactId");
            switch (type){
                case Constants.INTENT_MODIFY_USER_NAME:      //用户名
                    title.setText("姓名");
                    setLeft(true, true, "姓名");
                    modifyType = "name";
                    edit.setHint("请输入姓名");
                    // The old value is prefilled only when it is real, not the "未填写" placeholder
                    // or a hint containing "请输入"; the two ID card cases never prefill.
                    if (!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constants.INTENT_MODIFY_USER_IDCARD:   //身份证
                    title.setText("身份证");
                    setLeft(true, true, "身份证");
                    edit.setHint("请输入身份证");
                    modifyType = "card";
                    break;
                case Constants.INTENT_MODIFY_USER_LOCATION: //地址信息
                    title.setText("地址");
                    setLeft(true, true, "地址");
                    edit.setHint("请输入地址");
                    modifyType = "address";
                    if (!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constants.INTENT_MODIFY_USER_PHONE:  //手机信息
                    title.setText("手机号");
                    setLeft(true, true, "手机号");
                    edit.setHint("请输入手机号");
                    if (!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    // Phone entry uses a numeric keyboard.
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case Constants.INTENT_MODIFY_CONTACT_NAME:  //联系人名字
                    contactType = "Name";
                    title.setText("姓名");
                    setLeft(true, true, "姓名");
                    edit.setHint("请输入姓名");
                    if (!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constants.INTENT_MODIFY_CONTACT_IDCARD: //联系人身份证
                    title.setText("身份证");
                    contactType = "IDCard";
                    setLeft(true, true, "身份证");
                    edit.setHint("请输入身份证");
                    break;
                case Constants.INTENT_MODIFY_CONTACT_PHONE: //联系人手机号
                    title.setText("手机号");
                    setLeft(true, true, "手机号");
                    edit.setHint("请输入手机号");
                    contactType = "Phone";
                    if (!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
            }
            // The cursor goes to the trimmed length, e.g. text "abc  " (5 chars) trims to 3, so
            // the cursor sits right after "c"; this length never exceeds the text, so the
            // selection is always in range.
            edit.setSelection(edit.getText().toString().trim().length());
        }
    }


    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        String result = edit.getText().toString();
        // True means the input equals the old value, which ends the click without sending a
        // request.
        boolean isReturn = true;
        switch (type){
            case Constants.INTENT_MODIFY_USER_NAME:      //用户名
                // Emptiness is checked first, so an empty field is refused before any comparison
                // with the old value.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(context, "请输入新用户名");
                    return;
                }
                isReturn = isSame( result,  params, "用户名");
                if ( !isReturn){
                    data.putExtra("modify_response",result);
                }else {
                    return;
                }
                break;
            case Constants.INTENT_MODIFY_USER_IDCARD:   //身份证
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(context, "请输入身份证");
                    return;
                }
                isReturn =   isSame( result,  params, "身份证");
                if (!isReturn){
                    // The ID card format is checked only once the value is known to differ from
                    // the old one.
                    if (!IDCardUtils.validateCard(result)){
                        ToastUtils.show(context, "身份证格式不正确");
                        return;
                    }
                    data.putExtra("modify_response",result);
                }else {
                    return;
                }
                break;
            case Constants.INTENT_MODIFY_USER_LOCATION: //地址信息
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(context, "请输入地址");
                    return;
                }
                isReturn =   isSame( result,  params, "地址");
                if (!isReturn){
                    data.putExtra("modify_response",result);
                }else {
                    return;
                }
                break;
            case Constants.INTENT_MODIFY_USER_PHONE:  //手机信息
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(context, "请输入手机号");
                    return;
                }
                isReturn =   isSame( result,  params, "手机号");
                if (!isReturn){
                    // The phone format is checked only for a changed value, mirroring the ID card
                    // case.
                    if (!Utils.isMobileNO(result)){
                        ToastUtils.show(context, "手机号格式不正确");
                        return;
                    }
                    data.putExtra("modify_response", result);
                }else {
                    return;
                }
                break;
            // The contact types fall here, along with any unknown type: only emptiness is checked,
            // with no sameness or format test.
            default:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(context, "不能为空哦~");
                    return;
                }
                break;
        }

        // Reached only after the checks above pass.
        if (isContact){
            mvpPresenter.modifyContact(contactType, contactId);
        }else {
            mvpPresenter.modifyUser(modifyType);
        }
    }

    /***
     * 判断两个值是否相同
     * @param merge 新的值
     * @param params  原来存在的值
     * @param showMessage  用于提醒消息
     * @return 相同时返回true
     */
    private boolean  isSame( String merge,String params,String showMessage){
        // Uses exact, case-sensitive equals with no trimming, so "abc " and "abc" count as
        // different; a null old value never matches.
        boolean state = false;
        if (merge.equals(params)){
            ToastUtils.show(context, showMessage+"相同");
            state = true;
        }
        return state;
    }

    /**
     * 获取编辑框的文本
     *
     * @return 编辑框的文本
     */
    @Override
    public String getContent() {
        // The presenter reads the value to submit from here, untrimmed.
        return edit.getText().toString();
    }

    /**
     * 处理修改后返回的数据
     * @param data  返回
     */
    private void dealResult(JSONObject data) {
        Intent intent = new Intent();
        // User name, ID card and address take the server's saved value from the response, while
        // contact types echo the edited text; the user phone type matches no case, so it adds no
        // "modify_response".
        switch (type){
            case Constants.INTENT_MODIFY_USER_NAME:      //用户名
                intent.putExtra("modify_response", parseValue(data, "CName"));
                break;
            case Constants.INTENT_MODIFY_USER_IDCARD:   //身份证
                intent.putExtra("modify_response", parseValue(data, "IDCard"));
                break;
            case Constants.INTENT_MODIFY_USER_LOCATION: //地址信息
                intent.putExtra("modify_response", parseValue(data, "Address"));
                break;
            case Constants.INTENT_MODIFY_CONTACT_NAME:  //联系人名字
                intent.putExtra("modify_response", edit.getText().toString());
                break;
            case Constants.INTENT_MODIFY_CONTACT_IDCARD: //联系人身份证
                intent.putExtra("modify_response", edit.getText().toString());
                break;
            case Constants.INTENT_MODIFY_CONTACT_PHONE: //联系人手机号
                intent.putExtra("modify_response", edit.getText().toString());
                break;
        }
        // The response's "Version" field is always passed back as "newVersion", whichever type was
        // edited.
        intent.putExtra("newVersion", JsonUtil.getInt(data, "Version"));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads response.data[value] as a string; any failure, such as a missing "data" object or key,
     * is caught and gives "", e.g. {"data":{"CName":"A"}} with "CName" gives "A", but {"code":0}
     * gives "".
     */
    public String parseValue(JSONObject data,String value){
        String values = "";
        try {
            JSONObject jsonObject = data.getJSONObject("data");
            values = jsonObject.getString(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public void onModifyCallback(String result) {
       // The presenter's raw response text is turned into a JSONObject for dealResult, which then
       // closes the screen.
       dealResult(JsonUtil.generateObject(result));
    }
}
