/*
 * Shows the photos queued for upload, one item_upload_image row each, with the image sized from
 * the screen width kept on BXApplication. The list given to the constructor or to setDate is
 * sorted in place and kept by reference. Each row's delete icon reports its position to the
 * Listener, and the adapter removes nothing itself.
 */
package cn.zalsazo.baoxianguanjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.UploadImageInfo;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadImageAdapter extends BaseAdapter {

	private Context                 mContext;
	private List<UploadImageInfo>   imageInfoList = new ArrayList<UploadImageInfo>();
	private Listener                listener;
	private LayoutInflater          inflater;
	private BXApplication           app;

	public UploadImageAdapter(Context context, List<UploadImageInfo> list,
							  Listener listener) {
		super();
		this.mContext = context;
		// The context must be an Activity whose application is a BXApplication, or these casts
		// throw.
		this.app = (BXApplication) ((Activity) mContext).getApplication();
		this.imageInfoList = list;
		Collections.sort(imageInfoList);
		this.listener = listener;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list object instead of copying it, so later changes to that list are seen
	 * by getCount and getItem.
	 */
	public void setDate(List<UploadImageInfo> list) {
		this.imageInfoList = list;
		Collections.sort(imageInfoList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_upload_image, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.upload_delete);
			viewHolder.title = (TextView) convertView.findViewById(R.id.upload_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is rebuilt on each bind, so a recycled row reports its current position and
		// not the position it was created for.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.delete(position);
				}
			}
		});

		// The width is the window width minus 26dp, which matches the 13dp left and right margins
		// set below, and the height is three quarters of the width. If 26dp converts to 78px on a
		// 1080px-wide window, the image is 1002 by 751 (3006 divided by 4 in integer division).
		int width = app.windowWidth - (WindowUtils.dip2px(mContext, 26f));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 3 / 4);
		int margin = WindowUtils.dip2px(mContext, 13f);
		params.setMargins(margin, margin, margin, margin);
		viewHolder.imageView.setLayoutParams(params);

		UploadImageInfo imageinfo = (UploadImageInfo) getItem(position);

		// For any oneORtwo other than 1 or 2, the title keeps whatever text the row already had.
		if (1 == imageinfo.oneORtwo) {
			viewHolder.title.setText("保单照片");
		}

		if (2 == imageinfo.oneORtwo) {
			viewHolder.title.setText("保单照片");
		}

		// With no bitmap, the row's image is cleared.
		if (imageinfo.bitmap != null) {
			viewHolder.imageView.setImageBitmap(imageinfo.bitmap);
		} else {
			viewHolder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public ImageView delete;
		public TextView  title;
	}

	/**
	 * delete receives the adapter position, which indexes the list in its sorted order.
	 */
	public interface Listener {
		public void delete(int position);

	}
}
