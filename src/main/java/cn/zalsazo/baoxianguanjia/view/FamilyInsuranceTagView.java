/*
 * Lays out tag TextViews made by an InsuranceTagAdapter inside the one LinearLayout that this
 * HorizontalScrollView holds. setData builds a fresh adapter and registers a listener, and
 * whenever the adapter reports a change, refreshViews clears the container and addViews lays the
 * tags out again. Fewer than six tags share a single row; six or more go into stacked rows of up
 * to six.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.insurance.InsuranceTagAdapter;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的全能标签，用来实现自动折行
 * 
 */
public class FamilyInsuranceTagView extends HorizontalScrollView implements View.OnClickListener {

	private LinearLayout mTagContainer;
	private Context mContext;
	/**
	 * Row capacity; each tag's width is one seventh of the usable screen width.
	 */
	public static final int CHILD_COUNT_EACH_LINE = 6;
	private InsuranceTagAdapter mTagAdapter;

	public FamilyInsuranceTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mTagContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTagContainer.setLayoutParams(params);
		mTagContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The container is the scroll view's single direct child, and all tags are placed inside
		// it.
		super.addView(mTagContainer);
	}

	private void addViews(List<View> tChildViews) {
		// Example: a screen 1080 px wide where 20dp is 60 px gives (1080 - 60) / 7 = 145 px per
		// tag after truncation.
		int width = (int) ((WindowUtils.getScreenWidth(mContext) - TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics())) / 7);
		LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		childParam.setMargins(5, 5, 5, 5);

		int childCount = tChildViews.size();
		if (childCount < CHILD_COUNT_EACH_LINE) {
			mTagContainer.setOrientation(LinearLayout.HORIZONTAL);
			for (View view : tChildViews) {
				mTagContainer.removeView(view);
				mTagContainer.addView(view, childParam);
			}
		} else {
			mTagContainer.setOrientation(LinearLayout.VERTICAL);
			// Example: 13 tags give ceil(13 / 6) = 3 rows holding 6, 6 and 1 tags; the inner loop
			// stops at the first position past the end.
			int line = (int) Math.ceil(childCount / (float) CHILD_COUNT_EACH_LINE);
			for (int i = 0; i < line; i++) {
				LinearLayout layout = new LinearLayout(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < CHILD_COUNT_EACH_LINE; j++) {
					int position = j + i * CHILD_COUNT_EACH_LINE;
					if (position >= childCount) {
						break;
					}
					View view = tChildViews.get(position);
					layout.removeView(view);
					layout.addView(view, childParam);
				}
				mTagContainer.addView(layout);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void removeAllViews() {
		mTagContainer.removeAllViews();
	}

	public View findView(int id) {
		return mTagContainer.findViewById(id);
	}

	public void setData(String[] tags) {
		// Each call replaces the adapter, and the rebuild runs when the adapter reports a data
		// change.
		mTagAdapter = new InsuranceTagAdapter(mContext);
		mTagAdapter.setOnDataChangedListener(new InsuranceTagAdapter.OnDataChanged() {
			@Override
			public void onDataChanged() {
				refreshViews();
			}
		});
		mTagAdapter.setData(tags);
	}

	private void refreshViews() {

		// Clears the container and then collects one TextView for each adapter position before
		// laying them out.
		removeAllViews();

		int count = mTagAdapter.getCount();
		List<View> childViews = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) mTagAdapter.getView(i);
			childViews.add(textView);
		}

		addViews(childViews);
	}
}
