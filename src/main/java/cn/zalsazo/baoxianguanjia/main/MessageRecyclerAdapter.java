/*
 * Feeds a RecyclerView of messages in which selection is a slide state: rows slide open to show a
 * checkbox. Each holder made by onCreateViewHolder is kept in mHolders, so openItemAnimation and
 * closeItemAnimation can animate all of them at once. bind snaps a freshly bound row to the
 * current state without animation. mCheckArray, indexed like mData, holds the ticks and is cleared
 * on each state change and reload. A row tap either toggles a tick and reports whether all are
 * ticked, or marks the message read and passes it to OnItemClickListener.
 */
package cn.zalsazo.baoxianguanjia.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.MessageBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.RecyclerSlideLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MessageHolder> {

    private static final int SLIDE = 1;
    private static final int NORMAL = 2;
    /**
     * Starts in NORMAL; only openItemAnimation and closeItemAnimation change it.
     */
    private int mSlideState = NORMAL;

    private Context mContext;
    private List<MessageBean> mData;
    private LayoutInflater mInflater;
    private boolean[] mCheckArray;

    /**
     * Holders are added on creation and kept, so open and close act on each holder this adapter
     * has created, bound or not.
     */
    private List<MessageHolder> mHolders;

    private OnItemClickListener mListener;

    public MessageRecyclerAdapter(Context context) {
        mData = new ArrayList<MessageBean>();
        mInflater = LayoutInflater.from(context);
        mHolders = new ArrayList<>();
        mContext = context;
    }


    private void resetArray(boolean state) {
        int count = (mData == null) ? 0 : mData.size();
        mCheckArray = new boolean[count];
        for (int i=0;i<count;i++) {
            mCheckArray[i] = state;
        }
    }

    public void deleteMessage(List<MessageBean> list) {
        if(list != null && list.size() > 0) {
            mData.removeAll(list);
            // Leaving the slide state clears the ticks, then the list is rebound so removed rows
            // leave the screen.
            closeItemAnimation();
            notifyDataSetChanged();
        }
    }

    public void closeItemAnimation()   {
        // Does nothing when already NORMAL, so a repeated call neither clears ticks nor replays
        // the animation.
        if(mSlideState != NORMAL) {
            resetArray(false);
            mSlideState = NORMAL;
            for(MessageHolder holder:mHolders) {
                holder.closeItemAnimation();
            }
        }
    }

    public void openItemAnimation() {
        // Entering SLIDE clears all ticks and each holder's checkbox before the rows slide open,
        // since onBindViewHolder sets the checkbox only while in SLIDE.
        if(mSlideState != SLIDE) {
            resetArray(false);
            mSlideState = SLIDE;
            for(MessageHolder holder:mHolders) {
                holder.checkBox.setChecked(false);
                holder.openItemAnimation();
            }
        }
    }


    public void changeCheckedAll(boolean state) {
        resetArray(state);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void notifyDataChanged(List<MessageBean> data) {
        mData.clear();
        if(data != null && !data.isEmpty()) {
            mData.addAll(data);
        }

        // Same effect as resetArray(false): a fresh, all-unchecked array the size of the new list.
        mCheckArray = new boolean[mData.size()];

        notifyDataSetChanged();
    }

    private boolean isSelectAll() {
        for(int i=0;i<mCheckArray.length;i++) {
            if(!mCheckArray[i]) {
                return false;
            }
        }
        return true;
    }

    public List<MessageBean> getChecked() {
        List<MessageBean> list = new ArrayList<>();
        for(int i=0;i<mCheckArray.length;i++) {
            if(mCheckArray[i]) {
                list.add(mData.get(i));
            }
        }
        return list;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_messagelist, parent, false);
        MessageHolder holder = new MessageHolder(view);
        mHolders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public MessageBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, final int position) {
        // In NORMAL the checkbox is left as it was; openItemAnimation clears every checkbox when
        // slide mode begins.
        if(mSlideState == SLIDE) {
            holder.checkBox.setChecked(mCheckArray[position]);
        }

        final MessageBean map = getItem(position);
        String type =  map.act_type;
        // Titles of 15 or more characters become the first 15 plus "...".
        if(map.title.length() >= 15){
            holder.title.setText(map.title.substring(0,15) + "...");
        } else {
            holder.title.setText(map.title);
        }
        if("1".equals(type)) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
        }
        // Content of 35 or more characters is cut to 33 plus "...": a 40-character text shows 36
        // characters, while a 34-character one is shown whole.
        if(map.content.length() >= 35){
            holder.content.setText(map.content.substring(0,33) + "...");
        } else {
            holder.content.setText(map.content);
        }
        holder.time.setText(Utils.parseTime(map.add_time));
        // The listener captures this bind's position and holder and is replaced on the next bind
        // of the same holder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mSlideState == SLIDE) {
                    // In SLIDE a tap flips the tick for this position and reports whether all rows
                    // are now ticked; otherwise an unread item becomes "1" and the list redraws
                    // before onItemClick.
                    boolean checked = mCheckArray[position] ? false : true;
                    mCheckArray[position] = checked;
                    holder.checkBox.setChecked(checked);
                    if(mListener != null) {
                        mListener.onCheckedChanged(isSelectAll());
                    }
                } else {
                    String no = map.act_type;
                    if(!"1".equals(no)) {
                        map.act_type = "1";
                        mData.get(position).refresh(map);
                        notifyDataSetChanged();
                    }
                    if(mListener != null) {
                        mListener.onItemClick(map, position);
                    }
                }
            }
        });

        // Runs last so the row snaps open or closed to match mSlideState, whatever state its
        // recycled holder had.
        holder.bind();
    }

    public class MessageHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        CheckBox checkBox;
        RecyclerSlideLayout rootView;

        public MessageHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.message_title);
            content = (TextView) itemView.findViewById(R.id.message_content);
            time = (TextView) itemView.findViewById(R.id.message_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.message_item_check1);
            rootView = (RecyclerSlideLayout) itemView.findViewById(R.id.root_view);
        }

        /**
         * Uses close and open, not the animated calls, because it runs during binding.
         */
        public void bind() {
            if(mSlideState == NORMAL) {
                rootView.close();
            } else {
                rootView.open();
            }
        }

        public void openItemAnimation() {
            rootView.openAnimation();
        }

        public void closeItemAnimation() {
            rootView.closeAnimation();
        }
    }


    public interface OnItemClickListener {
        void onCheckedChanged(boolean isSelectAll);
        void onItemClick(MessageBean map, int position);
    }

}
