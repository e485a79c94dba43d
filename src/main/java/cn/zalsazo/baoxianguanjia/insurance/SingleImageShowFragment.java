/*
 * Shows one policy image full-screen as a page of the core page framework, taken from either a
 * bitmap or a URL/path held in static fields. Each start overload fills its field and pushes a
 * back-stack page for this class. During page setup, onInitViews finds the views and onInitData
 * calls imageLoad. imageLoad shows mBitmap directly when it is set; otherwise it loads mUrlOrPath
 * through the application's Universal Image Loader instance, and the loader callbacks switch
 * between the zoom view, the failure icon and the progress bar.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.view.crop.ZoomImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SingleImageShowFragment extends BaseFragment {

    /**
     * Static fields carry the start argument to the fragment instance the framework creates.
     * imageLoad checks mBitmap first, so whenever mBitmap is non-null it is shown instead of
     * mUrlOrPath.
     */
    public static Bitmap mBitmap;
    public static String mUrlOrPath;
    private ZoomImageView mZoomIV;
    private ImageView mFailedIV;
    private ProgressBar mLoadingProgress;

    public static void start(Activity context, String urlOrPath) {
        // A null or empty path opens no page.
        if (!TextUtils.isEmpty(urlOrPath)) {
            mUrlOrPath = urlOrPath;
            CoreSwitchBean switchBean = new CoreSwitchBean("singleImagePage", SingleImageShowFragment.class);
            switchBean.setAddToBackStack(true);
            ((BaseActivity) context).startActivity(switchBean);
        }
    }

    public static void start(Context context, Bitmap bitmap) {
        if (null != bitmap) {
            CoreSwitchBean switchBean = new CoreSwitchBean("singleImagePage", SingleImageShowFragment.class);
            switchBean.setAddToBackStack(true);
            ((BaseActivity) context).startActivity(switchBean);

            mBitmap = Bitmap.createBitmap(bitmap);

        }
    }


    private void imageLoad() {
        // The bitmap path shows the image without attaching the gesture detector, so tap-to-close
        // is only wired up after a loader success.
        if (null != mBitmap) {
            mZoomIV.setImageBitmap(mBitmap);
        } else {
            ImageLoader imageLoader = BXApplication.getApplication().imageLoader;
            DisplayImageOptions defaultOption = BXApplication.getApplication().defaultOption;

            imageLoader.loadImage(mUrlOrPath, defaultOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Both image views are hidden while loading, so neither a previous image nor
                    // the failure icon stays on screen.
                    mZoomIV.setVisibility(View.GONE);
                    mFailedIV.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the zoom view stays hidden from onLoadingStarted, leaving only
                    // the failure icon.
                    mLoadingProgress.setVisibility(View.GONE);
                    mFailedIV.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mZoomIV.setImageBitmap(bitmap);
                    mFailedIV.setVisibility(View.GONE);
                    mLoadingProgress.setVisibility(View.GONE);

                    mZoomIV.setVisibility(View.VISIBLE);

                    // The single-tap detector is attached only once a loaded image is on screen.
                    mZoomIV.setGestureDetector(new MyOnClickListener());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }


    @Override
    public void onInitViews() {
        setTitle("保单图片");
        mZoomIV = (ZoomImageView) findViewById(R.id.zoom_iv);
        mFailedIV = (ImageView) findViewById(R.id.load_failed_iv);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
    }

    @Override
    public void onInitData() {
        imageLoad();
    }

    @Override
    public void onInitListener() {

    }

    @Override
    public void setFragmentFinishListener(BaseCoreFragment.OnFragmentFinishListener onFragmentFinishListener) {
        // This override recycles the static bitmap through ImageUtils and does not store the
        // listener it is given.
        ImageUtils.recycleBitmap(mBitmap);
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_single_image, null);
    }

    private class MyOnClickListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Finishes the whole host activity, not just this page.
            mActivity.finish();
            return true;
        }
    }
}
