/*
 * Adapter for a list of photo beans. The base class handles image loading; this subclass only
 * supplies the item layout and finds the ImageView inside it.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseImageLoaderAdaper;
import cn.zalsazo.baoxianguanjia.bean.PhotoBean;

import java.util.List;

public class PhotoWallAdapter extends BaseImageLoaderAdaper {

	public PhotoWallAdapter(Context context,
			int textViewResourceId, List<PhotoBean> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View createItem() {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied
		// here.
		return LayoutInflater.from(getContext()).inflate(R.layout.photo_layout,
				null);
	}

	@Override
	public ImageView getImageView(View view) {
		return (ImageView) view.findViewById(R.id.photo);
	}

}
