/*
 * Image loading listener that writes the result into a given ImageView. On success it sets the
 * loaded bitmap, and on failure it sets a fallback resource. Start and cancel do nothing.
 */
package cn.zalsazo.baoxianguanjia.control.listener;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OnImageLoader implements ImageLoadingListener {
    private ImageView mImageView;
    /**
     * Drawable resource id that replaces the image when loading fails.
     */
    private int mOnFailedResId;
    private int mOnLoadingImage;

    public OnImageLoader(ImageView imageView, int onLoadingImage, int onFailedResId) {
        mImageView = imageView;
        mOnFailedResId = onFailedResId;
        mOnLoadingImage = onLoadingImage;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A null ImageView skips the fallback image.
        if (mImageView != null) {
            mImageView.setImageResource(mOnFailedResId);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loader's own view gets a transparent background first; the bitmap then goes to
        // mImageView, which can be a different view.
        view.setBackgroundColor(Color.TRANSPARENT);
        if (mImageView != null) {
            mImageView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
