/*
 * Runs a three-page swipeable guide in which each page is a view inflated from one layout. The
 * pager sets each page's background to its matching drawable when it creates the page and clears
 * it when the page is destroyed. A row of dot images in the layout mirrors the selected page.
 * Tapping the last page opens the main screen and closes the guide, and opening the guide saves
 * isFirstIn as false in shared preferences.
 */
package cn.zalsazo.baoxianguanjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.cache.LruCacheSingleInstance;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Array order sets page order, and the views list and the dot count follow its length.
	 */
	private int[] images = {R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};

	private BXApplication application;

	private PagerAdapter pagerAdapter = new MyPagerAdapter();

	private ViewPager vp;

	/**
	 * Filled in initViews with one view per entry of images at the same index; the adapter and the
	 * dot code both index into it.
	 */
	private List<View> views;

	// 底部小点图片
	private ImageView[] dots;

	// 记录当前选中位置
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		application = (BXApplication) getApplication();

		initViews();
		initDots();
	}

	private void initViews() {
		// Stored as soon as the guide opens, before any page is shown or the guide is finished.
		SharePreferenceUtils.keepContent(GuidePageActivity.this, "isFirstIn", false);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			View imgLayout = inflater.inflate(R.layout.item_splash_view, null);
			views.add(imgLayout);

			// Only the last page gets a click listener, so taps on earlier pages do nothing.
			if (i == images.length - 1) {
				imgLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		}

		vp = (ViewPager) findViewById(R.id.guide_viewpager);
		vp.setAdapter(pagerAdapter);
		vp.setOnPageChangeListener(this);
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout);

		// Expects the layout row to hold at least as many children as there are pages; child i
		// becomes the dot for page i.
		dots = new ImageView[views.size()];
		// 取出布局中的小点，作为各页面(views)的标签
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
		// Here setCurrentDot returns at once because currentIndex already equals 0, so the first
		// dot keeps the state set just above.
		setCurrentDot(currentIndex);
	}

	/**
	 * 设置当前viewpager页面的位置
	 */
	private void setCurrentDot(int positon) {
		// Out-of-range positions and the current one are ignored; otherwise the new dot is marked
		// and the previous one restored.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// getCount equals views.size(), so position is already in range and the modulo leaves
			// it unchanged; for example, page 2 of 3 stays 2.
			View view = views.get(position % views.size());
			// The background is cleared before removal and set again by instantiateItem when the
			// page returns.
			view.setBackgroundDrawable(null);
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int tPosition = position % views.size();
			View view = views.get(tPosition);
			// The page's bitmap is fetched from LruCacheSingleInstance, given the application and
			// the drawable's resource id.
			Bitmap bitmap = LruCacheSingleInstance.getInstance().get(application, images[tPosition]);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			view.setBackgroundDrawable(bitmapDrawable);
			container.addView(view);

			return view;
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Sets every dot's image so that only the dot at the selected position shows the selected
		// drawable.
		for (int i = 0; i < views.size(); i++) {
			if (i == position) {
				dots[i].setImageResource(R.drawable.dot_img_select);
			} else {
				dots[i].setImageResource(R.drawable.dot_img);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
