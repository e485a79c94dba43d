/*
 * Array adapter over PhotoBean items that shows each item as a square image loaded through the
 * shared NetworkBitmapCacheUtil instance. Subclasses build the item view and say which ImageView
 * in it holds the picture. Each bind sizes that image to mItemHeight, sets the URL as its tag,
 * shows a loading placeholder and then asks the cache to load the bitmap. mUrlType decides whether
 * thumbnail or full-size URLs are used.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.PhotoBean;
import cn.zalsazo.baoxianguanjia.cache.NetworkBitmapCacheUtil;

import java.util.List;

public abstract class BaseImageLoaderAdaper extends ArrayAdapter<PhotoBean> {

	public static final int URL_TYPE_THUMB = 1;
	public static final int URL_TYPE_BIG = 2;

	public int mUrlType = URL_TYPE_THUMB;

	/**
	 * With the default 0, every image is sized 0×0, so callers must set a height through
	 * setItemHeight.
	 */
	private int mItemHeight = 0;//需要手动设置, 默认为正方形

	private NetworkBitmapCacheUtil mNetworkBitmapCache;
	protected OnImageItemClickListener mItemClickListener;

	public BaseImageLoaderAdaper(Context context, int resource, List<PhotoBean> objects) {
		super(context, resource, objects);
		mNetworkBitmapCache = NetworkBitmapCacheUtil.getInstance(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		String url = getUrl(position);
		View view = convertView;
		ImageView imageView;

		if (view == null) {
			view = createItem();
		}


		imageView = getImageView(view);
		// Width is set equal to height so each cell is square, and both are written only when the
		// height differs.
		if (imageView.getLayoutParams().height != mItemHeight) {
			imageView.getLayoutParams().height = mItemHeight;
			imageView.getLayoutParams().width = mItemHeight;
		}

		imageView.setTag(url);
		// The placeholder replaces any image left over from a recycled row until the load delivers
		// the new bitmap.
		imageView.setImageResource(R.drawable.image_loading);

		loadBitmaps(imageView, url);
		if (mItemClickListener != null) {
			// The click callback gets the captured position and always a null bitmap.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mItemClickListener.onClick(position, null);
				}
			});
		}

		return view;
	}

	public abstract ImageView getImageView(View view);

	public abstract View createItem();

	public void setImageClickListener(OnImageItemClickListener Listener) {
		mItemClickListener = Listener;
	}

	public String getUrl(int position) {
		String url = "";
		// Any mUrlType other than URL_TYPE_THUMB selects bigUrl.
		if (mUrlType == URL_TYPE_THUMB) {
			url = getItem(position).thumbUrl;
		} else {
			url = getItem(position).bigUrl;
		}
		return url;
	}


	public void loadBitmaps(ImageView imageview, String url) {
		mNetworkBitmapCache.loadBitmaps(imageview, url);
	}

	public void loadBitmaps(ImageView imageview, String url, NetworkBitmapCacheUtil.OnImageLoadListener listener) {
		mNetworkBitmapCache.loadBitmaps(imageview, url, listener);
	}

	public void cancelAllTasks() {
		mNetworkBitmapCache.cancelAllTasks();
	}

	public void setItemHeight(int mItemHeight) {
		// Rows are rebound only when the height actually changes, so getView applies the new size.
		if (mItemHeight != this.mItemHeight) {
			this.mItemHeight = mItemHeight;
			notifyDataSetChanged();
		}
	}

	public void fluchCache() {
		mNetworkBitmapCache.fluchCache();
	}

	public interface OnImageItemClickListener {
		void onClick(int pos, Bitmap bitmap);
	}
}
