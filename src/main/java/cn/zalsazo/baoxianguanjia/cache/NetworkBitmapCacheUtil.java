package cn.zalsazo.baoxianguanjia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.application.BXApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Network images for ImageViews, through the app's Universal-Image-Loader (memory + disk cache).
 */
public class NetworkBitmapCacheUtil {

    private static NetworkBitmapCacheUtil instance;
    private final BXApplication mApplication;
    /** Views with a display task started here, so cancelAllTasks can stop them. */
    private final Set<ImageView> mViews = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());

    private NetworkBitmapCacheUtil(Context context) {
        mApplication = (BXApplication) context.getApplicationContext();
    }

    public static synchronized NetworkBitmapCacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkBitmapCacheUtil(context);
        }
        return instance;
    }

    public void loadBitmaps(ImageView imageView, String url) {
        loadBitmaps(imageView, url, null);
    }

    /**
     * Shows url in imageView; listener (may be null) hears the result, bitmap null on failure.
     */
    public void loadBitmaps(final ImageView imageView, final String url, final OnImageLoadListener listener) {
        mViews.add(imageView);
        getLoader().displayImage(url, imageView, mApplication.defaultOption, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onImageLoad(imageView, url, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onImageLoad(imageView, url, null);
                }
            }
        });
    }

    public void cancelAllTasks() {
        for (ImageView view : mViews) {
            getLoader().cancelDisplayTask(view);
        }
        mViews.clear();
    }

    /**
     * Nothing to do: the loader writes each image to its disk cache as soon as it is downloaded.
     */
    public void fluchCache() {
    }

    private ImageLoader getLoader() {
        return mApplication.imageLoader;
    }

    public interface OnImageLoadListener {
        void onImageLoad(ImageView imageView, String url, Bitmap bitmap);
    }
}
