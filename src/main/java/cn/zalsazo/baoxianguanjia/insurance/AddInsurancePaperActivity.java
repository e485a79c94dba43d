/*
 * Lets a user pick policy photos from the camera or gallery, queue them in the presenter's
 * adapter, and submit them. A tap on the add area dims the window and opens SelectPicPopupWindow.
 * The choice there launches the camera or the gallery. onActivityResult checks the returned file,
 * loads a bitmap and adds an UploadImageInfo to the adapter. toggleStatus takes an image count,
 * enables submit and hides the add area when given two or more. After showCertainDialog, a success
 * dialog notifies the static callback, broadcasts closeChoiceTypePage and finishes the activity.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.UploadImageInfo;
import cn.zalsazo.baoxianguanjia.control.listener.RequestCallback;
import cn.zalsazo.baoxianguanjia.insurance.presenter.AddInsurancePresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.AddInsurancePagerView;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.FullyLinearLayoutManager;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.CommonDialogView;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;
import cn.zalsazo.baoxianguanjia.view.utils.SelectPicPopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 上传保单图片
 *
 */
public class AddInsurancePaperActivity extends MvpActivity<AddInsurancePresenter> implements AddInsurancePagerView {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private static final int GETPICFROM_GALLERY = 100;//相册
    private static final int GETPICFROM_CAMERA = 101;//相机
    /**
     * Dialog action types read by MyOnClickListener; only TYPE_BACK is passed anywhere in this
     * class.
     */
    private static final int TYPE_TRANSLATE = 7;//隐藏键盘
    private static final int TYPE_BACK = 10;//返回
    private RelativeLayout uploadBottomLayout;
    private ImageLoader mImageLoader;
    private DisplayImageOptions defaultOption;
    private RecyclerView mRecyclerView;
    private ImageView addImage;
    private TextView tvUploadTitle;
    private TextView tvSubmit;
    /**
     * Output path for the camera shot. It is set just before the camera is launched and read back
     * in onActivityResult, because the camera case takes its path from this field and not from the
     * result Intent.
     */
    private String cameraImagePath;
    /**
     * Starts at 1, so the first accepted image is tagged 1; after that it becomes 2 and every
     * later image is tagged 2. For example, three accepted picks are tagged 1, 2, 2.
     */
    private int mCurrentType = 1;//当前上传的图片类型


    SelectPicPopupWindow menuWindow;//选择相片或者相机
    /**
     * Static because a callback cannot travel through the Intent; JSStartAddInsurance stores it
     * here and the new instance reads it when the success dialog is confirmed.
     */
    private static RequestCallback mNotifyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initViews looks up widgets, and initData uses
        // mRecyclerView from initViews, so these calls must stay in this order.
        setContentView(R.layout.fragment_add_paper_insurance);
        setLeft(true, true, "添加纸质保单");
        checkIsLogin();// 检测是否登录
        initViews();// 初始化控件
        initListeners();// 初始化事件监听
        initData();// 初始化数据
        enableSystemBarTint();
    }

    @Override
    protected AddInsurancePresenter createPresenter() {
        // Attaches this activity as the view so the presenter can call back into the
        // AddInsurancePagerView methods implemented here.
        AddInsurancePresenter presenter = new AddInsurancePresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        uploadBottomLayout = (RelativeLayout) findViewById(R.id.upload_bottom_layout);
        addImage = (ImageView) findViewById(R.id.add_image);
        tvUploadTitle = (TextView) findViewById(R.id.upload_add_title2);
        mRecyclerView = (RecyclerView) findViewById(R.id.add_paper_recycler_view);
        String append = "保险合同";
        SpannableString spanString = new SpannableString(append);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        // The span runs from index 0 to 4, which covers the whole four-character string, so all of
        // it is bold; it is appended after whatever text the layout already gives the title.
        spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUploadTitle.append(spanString);
        tvSubmit = (TextView) findViewById(R.id.submit_btn2);
        findViewById(R.id.layout_02).setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 初始化事件监听
     */
    public void initListeners() {
        // All four views route to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn_back).setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        addImage.setOnClickListener(this);
        uploadBottomLayout.setOnClickListener(this);
    }

    @Override
    public void toggleStatus(int size) {
        // A count of zero greys out and disables submit; any positive count turns it blue and
        // enables it.
        if (size <= 0) {//图片数量为0，添加按钮为灰色
            tvSubmit.setBackgroundResource(R.drawable.shap_gray_round_corner);
            tvSubmit.setEnabled(false);
            tvSubmit.setClickable(false);
        } else if(size > 0){//图片数量大于0，添加按钮为蓝色
            tvSubmit.setBackgroundResource(R.drawable.shap_blue_checked);
            tvSubmit.setEnabled(true);
            tvSubmit.setClickable(true);
        }
        // The bottom add area is hidden at two or more images and shown again below two. For
        // example, size 2 hides it and a later size 1 shows it; the visibility checks skip
        // redundant changes.
        if(size >= 2){
            if(uploadBottomLayout.getVisibility() == View.VISIBLE){
                uploadBottomLayout.setVisibility(View.GONE);
            }
        }else{
            if(uploadBottomLayout.getVisibility() == View.GONE){
                uploadBottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加纸质保单
     *
     * @param context
     */
    public static void JSStartAddInsurance(Context context, RequestCallback notifyLisener) {
        // The listener is stored before the activity starts and stays in the static field after
        // this activity finishes.
        mNotifyListener = notifyLisener;
        Intent intent = new Intent(context, AddInsurancePaperActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化数据。
     */
    public void initData() {
        mImageLoader = ImageLoader.getInstance();
        // Images decode as ARGB_8888, are cached in memory and on disk, and show a placeholder
        // while loading; EXIF orientation is not applied.
        defaultOption = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).showImageOnLoading(R.drawable.image_loading)
                .cacheOnDisc(true).considerExifParams(false)
                .build();
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));

        // Items are separated by a 5dp divider coloured gray_message_bac.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,1,Utils.dip2px(this, 5.0f),getResources().getColor(R.color.gray_message_bac)));
        // Images added in onActivityResult go into this same presenter adapter.
        mRecyclerView.setAdapter(mvpPresenter.getAdapter());

    }

    @Override
    public void onClick(View v) {
        // The dialog body is inflated on every click, though only the back case uses it.
        View dialogView = inflater.inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) dialogView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) dialogView.findViewById(R.id.tv2);
        switch (v.getId()) {
            case R.id.btn_back:
                // Leaving with queued images asks for confirmation, showing only the first text
                // line; confirming goes through MyOnClickListener with TYPE_BACK. With no images
                // the activity simply finishes.
                if(mvpPresenter.getAdapter().getItemCount() > 0) {
                    tv2.setVisibility(View.GONE);
                    tv1.setText("是否放弃提交？");
                    DialogUtils.showDialog(this, "提示", dialogView, new MyOnClickListener(TYPE_BACK), true);
                }else{
                    finish();
                }
                break;
            case R.id.upload_bottom_layout:
            case R.id.add_image:
                //这里放置图片上传事件
                ClickStatisticsUtils.click(this,"G20");
                // After logging click event G20, the activity is dimmed to 70% alpha behind the
                // popup. The dismiss listener restores full alpha and clears the dim flag, so any
                // way of closing the popup undoes the dimming.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(findViewById(R.id.add_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //我们需要在监听pop监听到消失的时候把背景色的透明度调理
                        //回来
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });
                break;
            case R.id.submit_btn2:
                //此处放置提交保单信息事件
                ClickStatisticsUtils.click(this,"G22");
                // Utils.isFastDoubleClick guards the upload so a quick second tap does not start
                // another one; event G22 is logged either way.
                if(!Utils.isFastDoubleClick()){
                    mvpPresenter.uploadImageFile();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here with nothing changed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case GETPICFROM_GALLERY://相册选择
            case GETPICFROM_CAMERA://拍照
                String mImageFilePath;
                Uri mUri;
                if (requestCode == GETPICFROM_CAMERA) {
                    mImageFilePath = cameraImagePath;
                    mUri = Uri.parse("file://" + mImageFilePath);
                } else {
                    mUri = data.getData();
                    mImageFilePath = FileUtils.getRealFilePath(this, mUri);
                }
                // Results 0, 2 and 3 each show a toast and drop the image; any other value is
                // accepted.
                int checkFile = CheckUtils.isEnableFile(mImageFilePath);
                if (checkFile == 0) {
                    ToastUtils.show(this, "文件路径错误，请重新选择");
                } else if (checkFile == 2) {
                    ToastUtils.show(this, "文件大于10M，请重新选择");
                } else if (checkFile == 3) {
                    ToastUtils.show(this, "文件过小，无法读取图片信息");
                } else {
                    UploadImageInfo info = new UploadImageInfo();
                    info.localPath = mImageFilePath;
                    info.uri = mUri;
                    info.oneORtwo = mCurrentType;
                    // loadImageSync decodes on the calling thread, here the main thread, using the
                    // options from initData; the bitmap is stored with the path and Uri in the
                    // UploadImageInfo.
                    Bitmap bitmap = mImageLoader.loadImageSync(info.uri.toString(), defaultOption);
                    info.bitmap = bitmap;
                    // The switch to type 2 happens only on an accepted image, so a rejected file
                    // leaves the type unchanged.
                    if(mCurrentType == 1)
                        mCurrentType = 2;
                    mvpPresenter.getAdapter().add(info);
                }
                break;
        }
    }

    @Override
    public void showCertainDialog() {
        // Reached through AddInsurancePagerView and only shows the success dialog.
        success();//保单影像资料
    }

    /**
     * 显示成功弹窗
     */
    private void success() {
        CommonDialogView dialog = new CommonDialogView(this);
        dialog.show();
        dialog.setContentText("保单已成功上传！\n我们将尽快进行处理！");
        dialog.setOkTitle("好的");
        dialog.setCancelVisibility(View.GONE);
        dialog.setCallback(new CommonDialogView.OnCallback() {
            @Override
            public void onDone() {
                // The external callback receives 0. The closeChoiceTypePage broadcast then makes a
                // registered ChoiceTypeFragment close its page before this activity finishes.
                if (mNotifyListener != null) {
                    mNotifyListener.onSuccess(0);
                }
                //关闭上级页面
                AddInsurancePaperActivity.this.sendBroadcast(new Intent("closeChoiceTypePage"));
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /*
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Holds the last launched Intent and is reassigned on each choice.
        Intent intent;

        public void onClick(View v) {
            // The popup is dismissed first, which also restores the window alpha through its
            // dismiss listener.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_take_photo:// 拍照
                    cameraImagePath = FileUtils.getImagePath();
                    Uri pathUri = Uri.fromFile(new File(cameraImagePath));
                    intent = Utils.openCamera(pathUri);
                    startActivityForResult(intent, GETPICFROM_CAMERA);
                    break;
                case R.id.tv_choose_photo:// 相册选择图片
                    intent = Utils.openGallery();
                    startActivityForResult(intent, GETPICFROM_GALLERY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void back() {
    }

    /**
     * Handles the confirm button of DialogUtils dialogs; the type given at construction decides
     * what happens after the dialog closes.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int type = -1;

        public MyOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The dialog is always dismissed first. TYPE_BACK then hides the keyboard and
            // finishes, TYPE_TRANSLATE only hides the keyboard, and any other type does nothing
            // further.
            DialogUtils.dismissDialog();
            switch (type) {
                case TYPE_BACK:
                    WindowUtils.hideInputMethod(context, null);
                    finish();
                    break;
                case TYPE_TRANSLATE:
                    WindowUtils.hideInputMethod(context, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void toast(String content) {
        // Empty or null messages produce no toast.
        if (!TextUtils.isEmpty(content)) {
            ToastUtils.show(this, content);
        }
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(this, content);
    }
}
