/*
 * Shows one image whose address comes from the "imageUrl" fragment argument, loaded through the
 * application's shared image loader with its default options. The loading listener switches
 * between the loading panel, the error icon and the finished image. If the argument is missing or
 * empty, nothing is requested and the views keep their layout defaults.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OneCloudFragment extends BaseFragment {

    private ImageView mImageView;
    private ProgressBar mLoading;
    private LinearLayout mLoadingLayout;  //加载布局
    private ImageView mLoadError;
    private TextView mLoadingText;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.one_cloud_fragment, null);
    }

    @Override
    public void onInitViews() {
        mImageView = (ImageView) findViewById(R.id.fragment_image);
        mLoading = (ProgressBar)findViewById(R.id.loading_img);
        mLoadError = (ImageView)findViewById(R.id.single_image);

        mLoadingLayout = (LinearLayout)findViewById(R.id.load_layout);
        mLoadingText = (TextView)findViewById(R.id.load_text);

        Bundle bundle = getArguments();

        // The argument is checked for emptiness before loading, so an empty address never reaches
        // the loader.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("imageUrl"))){

            String imgUrl = bundle.getString("imageUrl");

            application.imageLoader.loadImage(imgUrl, application.defaultOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadError.setVisibility(View.GONE);
                    mLoadingText.setText("加载中...");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the loading panel stays visible. Only the spinner is swapped for
                    // the error icon and the "加载失败" text.
                    mLoading.setVisibility(View.GONE);
                    mLoadError.setVisibility(View.VISIBLE);
                    mLoadingText.setText("加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The panel is hidden and the image shown only when a bitmap arrives. Until
                    // then the image view keeps its layout visibility.
                    mLoadingLayout.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }

    }

    @Override
    public void onInitListener() {


    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {

    }


}
