/*
 * Shows the picked insurance-policy photos as a vertical list of 4:3 cards and lets the user open
 * or delete each one. add and remove change the backing list, redraw every row with
 * notifyDataSetChanged, and then report the new count to the listener passed to the constructor.
 * Each bound row gets a click listener holding its position at bind time. A tap on the image opens
 * a full-size view, and a tap on the delete icon calls remove with that position.
 */
package cn.zalsazo.baoxianguanjia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.UploadImageInfo;
import cn.zalsazo.baoxianguanjia.insurance.SingleImageShowActivity;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 用于上传图片的时候展示上传的图片的adapter
 */
public class UploadImageRecyclerAdapter extends RecyclerView.Adapter<UploadImageRecyclerAdapter.MyHolderView>{
    private Context mContext;
    /**
     * Stays null until add or getData creates it; getItemCount treats null as an empty list.
     */
    private List<UploadImageInfo> mImages;

    private OnImageFileSizeChangedListener mListener;

    /**
     * The listener is called without a null check after every add and after every remove that
     * changes the list, so a non-null listener is required here.
     */
    public UploadImageRecyclerAdapter(Context context, OnImageFileSizeChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Receives the number of images after each add or remove, so callers can, for example, hide
     * the picker when a limit is reached.
     */
    public interface  OnImageFileSizeChangedListener{
        void onSizeChanged(int size);
    }
    /**
     * 添加照片
     * @param info
     */
    public void add(UploadImageInfo info){
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mImages.add(info);
        // Rebinding every row is needed because each row's click listener holds the position it
        // was bound with.
        notifyDataSetChanged();
        mListener.onSizeChanged(mImages.size());
    }

    /**
     * 删除图片
     * @param position
     */
    public void remove(final int position){
        // Positions at or past the end are ignored, and the listener is not told of any change.
        if (mImages != null && position < mImages.size()) {
            mImages.remove(position);
            // After a delete, the rows below move up one place, so they must be rebound to get
            // listeners with their new positions.
            notifyDataSetChanged();

            mListener.onSizeChanged(mImages.size());
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip notifyDataSetChanged and
     * the size listener.
     */
    public List<UploadImageInfo> getData(){
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        return mImages;
    }

    /**
     * Has no bounds or null check, so it needs a position inside a list that add or getData has
     * created.
     */
    public UploadImageInfo getItem(int position){
        return mImages.get(position);
    }
    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_upload_image, null);
        return new MyHolderView(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolderView holder, int position) {
        //图片左右各留13dp的margin，宽高比为4:3
        int imageWidth = BXApplication.getApplication().windowWidth - WindowUtils.dip2px(mContext, 13f * 2);
        // Example: on a 1080 px wide screen where the two 13dp margins come to 78 px, the width is
        // 1002 and the height is 1002*3/4 = 751 (integer division).
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageWidth, (imageWidth * 3) / 4);
        int margin = WindowUtils.dip2px(mContext, 13f);
        imageLayoutParams.setMargins(margin, margin, margin, margin);
        // LinearLayout params are used, so the layout of item_image must have a LinearLayout as
        // its parent.
        holder.imageView.setLayoutParams(imageLayoutParams);

        UploadImageInfo info = getItem(position);
        holder.title.setText("保单照片");
        // Holders are recycled, so a row with no bitmap must clear the image and the click
        // listener that the previous row left behind.
        if(info.bitmap != null){
            holder.imageView.setImageBitmap(info.bitmap);
            holder.imageView.setOnClickListener(new OnClickListener(position));
        } else {
            holder.imageView.setImageBitmap(null);
            holder.imageView.setOnClickListener(null);
        }
        // The delete icon always gets a listener, even when there is no bitmap, so an empty entry
        // can still be removed.
        holder.delete.setOnClickListener(new OnClickListener(position));


    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    class MyHolderView extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView delete;
        TextView title;
        public MyHolderView(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            delete = (ImageView) itemView.findViewById(R.id.upload_delete);
            title = (TextView) itemView.findViewById(R.id.upload_title);
        }
    }

    /**
     * One class serves both the image and the delete icon and chooses the action by the clicked
     * view's id. The position is fixed when the listener is created at bind time.
     */
    private class OnClickListener implements View.OnClickListener {
        private int mPosition;

        public OnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            // Returns without acting whenever Utils.isFastDoubleClick(300) returns true.
            if (Utils.isFastDoubleClick(300)) {
                return;
            }
            final UploadImageInfo info =  getItem(mPosition);
            if (info == null) {
                return;
            }


            if (v.getId() == R.id.item_image) {
                //点击查看大图
                SingleImageShowActivity.startThis(mContext,info.bitmap);
            } else if(v.getId() == R.id.upload_delete){
                //点击删除
                remove(mPosition);
            }
        }
    }

}
