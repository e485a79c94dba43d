/*
 * Backs a ListView of messages with two modes. In normal mode a row tap marks the message read and
 * reports it; in action mode a tap toggles a per-row check. Checks live in mCheckArray, indexed
 * like mData. Every mode switch, bulk check, delete or reload rebuilds the array so its length
 * matches the list. Taps go out through OnItemClickListener, which receives either the item or
 * whether every row is now checked, and getChecked returns the ticked messages.
 */
package cn.zalsazo.baoxianguanjia.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.MessageBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    public static int STATE_NORMAL_MODE = 1;
    public static int STATE_ACTION_MODE = 2;
    /**
     * Starts in normal mode; only changeMode changes it.
     */
    private int mState = STATE_NORMAL_MODE;

    private Context mContext;
    private List<MessageBean> mData;
    private LayoutInflater mInflater;
    private boolean[] mCheckArray;

    private OnItemClickListener mListener;

    public MessageAdapter(Context context) {
        this(context, null);
    }

    public MessageAdapter(Context context, List<MessageBean> data) {
        mContext = context;
        // A null list becomes an empty one; a given list is held as is, not copied, so later
        // changes here act on it.
        mData = data == null ? new ArrayList<MessageBean>() : data;
        mInflater = LayoutInflater.from(context);
        resetArray(false);
    }


    /**
     * Builds a fresh array sized to mData with every entry set to state; an empty list gives a
     * zero-length array.
     */
    private void resetArray(boolean state) {
        int count = (mData == null) ? 0 : mData.size();
        mCheckArray = new boolean[count];
        for (int i=0;i<count;i++) {
            mCheckArray[i] = state;
        }
    }

    public void changeMode(boolean isActionMode) {
        // Any mode switch clears all checks, so entering action mode starts with nothing ticked.
        resetArray(false);
        if(isActionMode) {
            mState = STATE_ACTION_MODE;
        } else {
            mState = STATE_NORMAL_MODE;
        }
        notifyDataSetChanged();
    }

    public void deleteMessage(List<MessageBean> list) {
        // A null or empty list is ignored and the current mode is kept. Otherwise removal is
        // followed by a return to normal mode, which rebuilds the checks and redraws.
        if(list != null && list.size() > 0) {
            mData.removeAll(list);
            changeMode(false);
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
        // The list is emptied and refilled in place, so null or empty input leaves no rows; all
        // checks are cleared.
        mData.clear();
        if(data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
        resetArray(false);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_messagelist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows keep their old checkbox visibility, so it is switched only when it does
        // not match the mode.
        if(mState == STATE_ACTION_MODE && holder.checkBox.getVisibility() == View.GONE) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else if(mState == STATE_NORMAL_MODE && holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.checkBox.setChecked(mCheckArray[position]);
        // The checkbox is disabled so the user cannot toggle it directly; ticks change only
        // through mCheckArray in the row click below.
        holder.checkBox.setEnabled(false);

        final MessageBean map = (MessageBean) getItem(position);
        String type =  map.act_type;
        // Titles of 15 or more characters are cut to the first 15 plus "...": a 20-character title
        // shows 15 characters and "...", and an exactly 15-character title also gains "...".
        if(map.title.length() >= 15){
            holder.title.setText(map.title.substring(0,15) + "...");
        } else {
            holder.title.setText(map.title);
        }
        // act_type "1" marks a read message, shown with a gray title and no unread mark; any other
        // value, null included, gives a black title and the mark.
        if("1".equals(type)) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
            if(holder.unreadLable.getVisibility() == View.VISIBLE) {
                holder.unreadLable.setVisibility(View.GONE);
            }
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
            if(holder.unreadLable.getVisibility() == View.GONE) {
                holder.unreadLable.setVisibility(View.VISIBLE);
            }
        }
        holder.time.setText(Utils.parseTime(map.add_time));

        final ViewHolder boundHolder = holder;

        // A new listener is set on each bind, so a recycled row always acts on its current
        // position and item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(mState == STATE_ACTION_MODE) {
                    // Flips the stored check, mirrors it on the checkbox, then reports whether
                    // every row is now checked.
                    boolean checked = mCheckArray[position] ? false : true;
                    mCheckArray[position] = checked;
                    boundHolder.checkBox.setChecked(checked);
                    if(mListener != null) {
                        mListener.onCheckedChanged(isSelectAll());
                    }
                } else {
                    String no = map.act_type;
                    // An unread item is marked read and the list redrawn before the listener hears
                    // of the tap.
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
        return convertView;
    }

    /**
     * Returns true for an empty list, since no entry is unchecked.
     */
    private boolean isSelectAll() {
        for(int i=0;i<mCheckArray.length;i++) {
            if(!mCheckArray[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects ticked messages in list order.
     */
    public List<MessageBean> getChecked() {
        List<MessageBean> list = new ArrayList<>();
        for(int i=0;i<mCheckArray.length;i++) {
            if(mCheckArray[i]) {
                list.add(mData.get(i));
            }
        }
        return list;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        CheckBox checkBox;
        ImageView unreadLable;
        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.message_title);
            content = (TextView) view.findViewById(R.id.message_content);
            time = (TextView) view.findViewById(R.id.message_time);
            checkBox = (CheckBox) view.findViewById(R.id.message_item_check1);
            unreadLable = (ImageView) view.findViewById(R.id.lable_unread);
        }
    }

    public interface OnItemClickListener {
        void onCheckedChanged(boolean isSelectAll);
        void onItemClick(MessageBean map, int position);
    }

}
