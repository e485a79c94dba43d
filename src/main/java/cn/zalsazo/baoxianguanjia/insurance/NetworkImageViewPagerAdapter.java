/*
 * Pages through a list of PhotoBean images, loading each page's bigUrl with the application's
 * shared image loader and display options. Each page shows a loading state, or a failure icon and
 * text, until its bitmap arrives. The bitmap is then shown in a ZoomImageView and also stored as a
 * tag on that view. setPrimaryItem reads that tag for the page ViewPager marks as current, and a
 * load that finishes on the current page updates it too. As a result, getCurrentBitmap gives the
 * visible page's bitmap, or null while that page is still loading.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.PhotoBean;
import cn.zalsazo.baoxianguanjia.view.crop.ZoomImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 包含了缩放功能
 *
 */
public class NetworkImageViewPagerAdapter extends PagerAdapter {
	/**
	 * Holds the bitmap of the page ViewPager reports as the current (primary) item, or null while
	 * that page has not finished loading.
	 */
	private Bitmap mBitmap;
	/**
	 * The ZoomImageView of the current page; load callbacks compare their own view against it by
	 * identity.
	 */
	private View mPrimaryImage;
	private List<PhotoBean> mUrls;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public NetworkImageViewPagerAdapter(List<PhotoBean> urls, Activity context){
		this.mUrls = urls;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		// The activity's application must be BXApplication; any other application class makes
		// these casts throw.
		mImageLoader = ((BXApplication) context.getApplication()).imageLoader;
		mOptions = ((BXApplication) context.getApplication()).defaultOption;
	}

	@Override
	public int getCount() {
		// A null list means no pages.
		return mUrls != null ? mUrls.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view.equals(o);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Returning POSITION_NONE makes ViewPager drop and rebuild every page after
	 * notifyDataSetChanged, so replaced URLs are loaded again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflated without a parent; the page is attached to the container further down.
		View view = mInflater.inflate(R.layout.item_network_viewpager, null);
		final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.clip_layout);
		final ProgressBar mLoading = (ProgressBar) view.findViewById(R.id.loading_img);
		final ImageView mLoadError = (ImageView) view.findViewById(R.id.single_image);
		final LinearLayout mLoadingLayout = (LinearLayout) view.findViewById(R.id.load_layout);
		final TextView mLoadingText = (TextView) view.findViewById(R.id.load_text);
		PhotoBean url = mUrls.get(position);
		// The bitmap comes back through the listener instead of being bound to a view, so the
		// callbacks switch the page's own widgets by hand.
		mImageLoader.loadImage(url.bigUrl, mOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mLoadingLayout.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.VISIBLE);
				mLoadError.setVisibility(View.GONE);
				zoomImageView.setVisibility(View.GONE);
				mLoadingText.setText("加载中...");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure the load layout stays visible, with the spinner swapped for the error
				// image.
				mLoading.setVisibility(View.GONE);
				mLoadError.setVisibility(View.VISIBLE);
				mLoadingText.setText("加载失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				mLoadingLayout.setVisibility(View.GONE);
				zoomImageView.setVisibility(View.VISIBLE);
				// The tag keeps the bitmap available for setPrimaryItem when this page becomes
				// current after its load has already finished.
				zoomImageView.setTag(R.id.clip_layout, bitmap);
				// Covers the opposite order, where the page was already current before its image
				// arrived.
				if (zoomImageView == mPrimaryImage) {
					mBitmap = bitmap;
				}
				zoomImageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		container.addView(view, 0);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// A null object clears both the current view and the bitmap; otherwise the bitmap is
		// whatever was tagged, which is null if loading has not finished.
		mPrimaryImage = object != null ? ((View) object).findViewById(R.id.clip_layout) : null;
		mBitmap = mPrimaryImage != null ? (Bitmap) mPrimaryImage.getTag(R.id.clip_layout) : null;
	}

	public Bitmap getCurrentBitmap(){
		return mBitmap;
	}

	public void notifyDataChanged(List<PhotoBean> list){
		// Changes the list given to the constructor in place, so the caller's list changes too.
		// That list must be non-null and modifiable.
		mUrls.clear();
		mUrls.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The position must be within 0 to getCount() - 1.
	 */
	public PhotoBean getCurrentUrl(int position){
		return mUrls.get(position);
	}
}
