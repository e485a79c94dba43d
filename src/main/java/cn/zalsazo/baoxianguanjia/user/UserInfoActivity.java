/*
 * Shows the signed-in user's profile and lets the user change avatar, name, ID card and address,
 * or log out. initView fills the screen from the stored user info. onClick and the popup listener
 * start other screens with request codes, and onActivityResult handles each result according to
 * that code. A new avatar goes from camera or gallery to the crop screen and then to a presenter
 * upload, and onUploadCallback applies the bitmap kept in a field. Edits are written back into the
 * stored user info as they return, and logout clears the application's login state and restarts
 * MainActivity.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.HeaderChangedEvent;
import cn.zalsazo.baoxianguanjia.user.presenter.UserInfoPresenter;
import cn.zalsazo.baoxianguanjia.user.view.UserInfoView;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.crop.CropActivtiy;
import cn.zalsazo.baoxianguanjia.view.utils.CircularImageNormal;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.SelectPicPopupWindow;

import java.io.File;

/**
 * 个人信息
 *
 */
public class UserInfoActivity extends MvpActivity<UserInfoPresenter> implements UserInfoView {

    private CircularImageNormal headerImage;
    private TextView tvUserName;
    private TextView tvUserIDCard;
    private TextView tvUserLocation;
    private TextView phone, email;

    /**
     * Request codes for the three avatar steps; onActivityResult tells results apart only by these
     * values, so they must stay distinct from the 103–106 codes below.
     */
    private static final int GETPICFROM_CAMERA = 100;
    private static final int GETPICFROM_GALLERY = 101;
    private static final int IMAGE_CROP = 102;

    /**
     * Request codes for screens whose result updates one profile field, or, for 106, leads
     * straight to logout.
     */
    private static final int REQUEST_MODIFY_NAME = 103;
    private static final int REQUEST_MODIFY_IDCARD = 104;
    private static final int REQUEST_MODIFY_LOCATION = 105;
    private static final int REQUEST_INIT_PASSWORD = 106;

    /**
     * Source image chosen for cropping, set before the crop screen starts; after cropping, the
     * upload runs only if this file is set and still exists.
     */
    private File file;
    /** 本地拍照储存路径 */
    private String cameraImagePath;
    /**
     * Created anew on each avatar-row tap; itemsOnClick dismisses this instance, so it is assigned
     * before the popup can be clicked.
     */
    SelectPicPopupWindow menuWindow;
    /**
     * Cropped avatar held between the upload request and onUploadCallback, which displays and
     * stores it.
     */
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setLeft(true, true, "个人信息");
        initView();
        enableSystemBarTint();
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        UserInfoPresenter presenter = new UserInfoPresenter();
        // Attaching this activity as the view lets presenter callbacks such as onUploadCallback
        // reach it.
        presenter.attachView(this);
        return presenter;
    }

    private void initView() {
        headerImage = (CircularImageNormal) findViewById(R.id.user_header);
        tvUserName = (TextView) findViewById(R.id.user_name);
        tvUserIDCard = (TextView) findViewById(R.id.user_idcard);
        tvUserLocation = (TextView) findViewById(R.id.user_location);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);

        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.user_name_layout).setOnClickListener(this);
        findViewById(R.id.user_idcard_layout).setOnClickListener(this);
        findViewById(R.id.user_location_layout).setOnClickListener(this);
        findViewById(R.id.user_header_layout).setOnClickListener(this);

        // Shows the avatar cached on the application, or the default drawable; goHome and
        // onUploadCallback keep that cache in step.
        ImageUtils.showImage(headerImage, application.headerImg, R.drawable.number_touxiang_user);

        UserInfoRequest.UserInfo info = DataManager.getUserInfo(this);
        phone.setText(info.Mobile);
        email.setText(info.Email);
        tvUserName.setText(DataManager.getUserName(context));

        // The ID card is displayed, masked by Utils.hideIdCard, only when it is non-empty and
        // passes validation; otherwise the row keeps its layout text.
        if(!TextUtils.isEmpty(info.IDCard) && IDCardUtils.validateCard(info.IDCard)) {
            tvUserIDCard.setText(Utils.hideIdCard(info.IDCard));
        }

        if(!TextUtils.isEmpty(info.Address)) {
            tvUserLocation.setText(info.Address);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.user_header_layout:
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(this,itemsOnClick);
                //显示窗口
                menuWindow.show();
                break;
            case R.id.user_name_layout:
                intent = new Intent(context, BaseModifyActivity.class);
                intent.putExtra("intent_modify", Constants.INTENT_MODIFY_USER_NAME);
                intent.putExtra("intent_params", tvUserName.getText().toString());
                // The user id is read from preferences, with 0 when none is stored.
                intent.putExtra("intent_Uid", SharePreferenceUtils.readInt(context, "user_uid", 0));
                startActivityForResult(intent, REQUEST_MODIFY_NAME);
                break;
            case R.id.user_idcard_layout:
                UserInfoRequest.UserInfo info = DataManager.getUserInfo(this);
                intent = new Intent(context, BaseModifyActivity.class);
                intent.putExtra("intent_modify", Constants.INTENT_MODIFY_USER_IDCARD);
                // A valid stored ID card goes to the edit screen unmasked; otherwise the text
                // currently shown in the row is passed.
                if(!TextUtils.isEmpty(info.IDCard) && IDCardUtils.validateCard(info.IDCard)) {
                    intent.putExtra("intent_params", info.IDCard);
                } else {
                    intent.putExtra("intent_params", tvUserIDCard.getText().toString());
                }
                intent.putExtra("intent_Uid", SharePreferenceUtils.readInt(context, "user_uid", 0));
                startActivityForResult(intent, REQUEST_MODIFY_IDCARD);
                break;
            case R.id.user_location_layout:
                intent = new Intent(context, BaseModifyActivity.class);
                intent.putExtra("intent_modify", Constants.INTENT_MODIFY_USER_LOCATION);
                intent.putExtra("intent_params", tvUserLocation.getText().toString());
                intent.putExtra("intent_Uid", SharePreferenceUtils.readInt(context, "user_uid", 0));
                startActivityForResult(intent, REQUEST_MODIFY_LOCATION);
                break;
            case R.id.logout:
                // An account without a password (SMS or third-party login) sets one first.
                if (DataManager.getUserInfo(this).emptyPSW == 1) {
                    // Logout waits for InitPasswordActivity: only a RESULT_OK under
                    // REQUEST_INIT_PASSWORD leads to goHome, so any other result leaves the user
                    // signed in.
                    startActivityForResult(new Intent(context, InitPasswordActivity.class), REQUEST_INIT_PASSWORD);
                } else {
                    showDialog();
                }
                break;
        }
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
        Intent intent;
        public void onClick(View v) {
            // Dismissing first closes the popup whichever item was tapped.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_take_photo:
                    // The path is kept in a field because the camera result does not carry it; the
                    // GETPICFROM_CAMERA case reads it back to open the crop screen.
                    cameraImagePath = FileUtils.getImagePath();
                    Uri pathUri = Uri.fromFile(new File(cameraImagePath));
                    intent = Utils.openCamera(pathUri);
                    startActivityForResult(intent, GETPICFROM_CAMERA);
                    break;
                case R.id.tv_choose_photo:
                    intent = Utils.openGallery();
                    startActivityForResult(intent, GETPICFROM_GALLERY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or editor, are ignored for
        // every request code.
        if (resultCode == RESULT_OK) {
            Intent intent = null;
            switch (requestCode) {
                case GETPICFROM_CAMERA: {
                    intent = new Intent(this, CropActivtiy.class);
                    intent.putExtra("FilePath", cameraImagePath);
                    file = new File(cameraImagePath);
                    startActivityForResult(intent, IMAGE_CROP);
                    break;
                }
                case GETPICFROM_GALLERY: {
                    // A gallery result gives a Uri, which FileUtils.getRealFilePath turns into a
                    // file path for the crop screen.
                    Uri uri = data.getData();
                    String path = FileUtils.getRealFilePath(this, uri);
                    intent = new Intent(this, CropActivtiy.class);
                    intent.putExtra("FilePath", path);
                    file = new File(path);
                    startActivityForResult(intent, IMAGE_CROP);
                    break;
                }
                case IMAGE_CROP: {
                    // The crop screen returns the image as encoded bytes under "bitmap"; they are
                    // decoded for display and also written to a new image file that is uploaded.
                    byte[] bytes = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if(bitmap!=null){
                        // Kept so the view shows the new avatar only when the presenter calls
                        // onUploadCallback.
                        this.bitmap = bitmap;

                        if(file != null) {
                            if(file.exists()) {
                                //头像图片上传
                                mvpPresenter.updateHeader(FileUtils.getFileFromBytes(bytes, FileUtils.getImagePath()));
                            }
                        }

                    }
                    break;
                }
                case REQUEST_MODIFY_NAME: {
                    // Each edit result arrives under "modify_response"; the view and the stored
                    // user info are updated together, so initView shows the same value next time.
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvUserName.setText(data.getStringExtra("modify_response"));
                        UserInfoRequest.UserInfo info = DataManager.getUserInfo(context);
                        info.CName = data.getStringExtra("modify_response");
                        DataManager.setUserInfo(context, info);
                    }
                    break;
                }
                case REQUEST_MODIFY_IDCARD: {
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        String idCard = data.getStringExtra("modify_response");
                        // A card that fails validation is still saved into the stored info, but
                        // the row keeps its previous text.
                        if(IDCardUtils.validateCard(idCard)) {
                            tvUserIDCard.setText(Utils.hideIdCard(idCard));
                        }

                        UserInfoRequest.UserInfo info = DataManager.getUserInfo(this);
                        info.IDCard = data.getStringExtra("modify_response");
                        DataManager.setUserInfo(this, info);
                    }
                    break;
                }
                case REQUEST_MODIFY_LOCATION: {
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvUserLocation.setText(data.getStringExtra("modify_response"));
                        UserInfoRequest.UserInfo info = DataManager.getUserInfo(this);
                        info.Address = data.getStringExtra("modify_response");
                        DataManager.setUserInfo(this, info);
                    }
                    break;
                }
                case REQUEST_INIT_PASSWORD:
                    // Reached after a password is set from the logout path, so logout happens at
                    // once, without the confirm dialog.
                    goHome();
                    break;
                default:
                    break;
            }
        }
    }

    private void showDialog() {
        // Reuses a two-line layout as a confirm box, with the second line hidden; the confirm
        // listener closes the dialog and runs goHome.
        View view = inflater.inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        tv1.setText("确定要退出吗？");
        DialogUtils.showDialog(context, "提示", view, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                goHome();
            }
        }, true);
    }

    private void goHome() {
        // Login state and the cached avatar are cleared before AppLifecycle is notified of the
        // logout.
        application.isLogin = false;
        application.headerImg = null;
        AppLifecycle.get().onUserLogout();

        //跳转至MainActivity，并重新进入主页
        Intent intent = new Intent(context, MainActivity.class);
        // The "logout" extra marks this launch for MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing MainActivity, and finish ends this one.
        intent.putExtra("logout", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onUploadCallback() {
        // Applies the cropped bitmap to the view, the application cache and DataManager storage,
        // then posts HeaderChangedEvent so RxBus subscribers can refresh their avatar.
        headerImage.setImageBitmap(bitmap);
        application.headerImg = bitmap;
        DataManager.setImageHeader(context, bitmap);
        RxBus.get().post(new HeaderChangedEvent());
    }
}
