/*
 * Binds broker rows below any header views that HeaderRecyclerAdapter holds, so every position it
 * is given counts headers and getItem subtracts them. setData copies the list and fills numMap
 * with each broker's policy-count text, taken from UserDataManager's stored policy authorization.
 * bindView uses that map and the broker fields to lay out each row. It chooses one of three
 * display modes, loads the avatar through loadHeader and sets a divider on position 0. Taps on a
 * whole row go to OnItemClickListener, and the delete, message and call buttons go to
 * OperateListener through MyOnClickListener. Both listeners must be set before rows can be tapped.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.control.listener.OnItemClickListener;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.recyclerview.HeaderRecyclerAdapter;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.RecyclerSlideLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerRecyclerAdapter extends HeaderRecyclerAdapter {
    /**
     * Holds rows only, so a row's index is its adapter position minus getHeaderCount().
     */
    private List<BrokerBean> mList;
    public OnItemClickListener mItemClickListener;
    public OperateListener mListener;

    private LayoutInflater mInflater;
    /**
     * Policy-count text keyed by broker Aid; setData fills it and bindView reads it.
     */
    private Map<String, String> numMap;

    public BrokerRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * position is an adapter position: with one header card, position 1 maps to mList index 0.
     */
    public BrokerBean getItem(int position) {
        return mList.get(position - getHeaderCount());
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int p) {
        if (holder instanceof BrokerViewHolder) {
            final BrokerViewHolder viewHolder = (BrokerViewHolder) holder;
            // p counts headers too; getItem turns it into a list index.
            final BrokerBean brokerBean = getItem(p);
            if (!TextUtils.isEmpty(brokerBean.CName)) {
                viewHolder.name.setText(brokerBean.CName);
            } else {
                viewHolder.name.setText("");
            }
            viewHolder.company.setText(brokerBean.company);
            // Each button gets its own listener holding p, which stays correct only until rows
            // shift; remove rebinds the affected rows for that reason.
            viewHolder.delete.setOnClickListener(new MyOnClickListener(p));
            viewHolder.msgBtn.setOnClickListener(new MyOnClickListener(p));
            viewHolder.callBtn.setOnClickListener(new MyOnClickListener(p));

            // There are three display modes: rank 1, authenticated, and neither. Every branch sets
            // the visibility of all five views and the name color, because a recycled holder keeps
            // whatever the previous row set.
            if (brokerBean.rank == 1) {
                viewHolder.vTag.setVisibility(View.GONE);
                viewHolder.vRank.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.company.setVisibility(View.VISIBLE);
                viewHolder.unReviseTag.setVisibility(View.GONE);
                // nameColors was read from the layout when the holder was built, so this restores
                // the original color after a blue or red row.
                viewHolder.name.setTextColor(viewHolder.nameColors);
            } else {
                if (brokerBean.isAuthentication()) {
                    viewHolder.vTag.setVisibility(View.VISIBLE);
                    viewHolder.vRank.setVisibility(View.GONE);
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.company.setVisibility(View.VISIBLE);
                    viewHolder.unReviseTag.setVisibility(View.GONE);
                    viewHolder.name.setTextColor(Color.parseColor("#3399ff"));
                    if (!TextUtils.isEmpty(brokerBean.level)) {
                        int level = Utils.String2Int(brokerBean.level);
                        // A non-empty level together with vip "0" hides the V tag again.
                        if (brokerBean.vip.equals("0")) {
                            viewHolder.vTag.setVisibility(View.GONE);
                        }
                    }
                    if ( !TextUtils.isEmpty(brokerBean.score) ) {
                        // The score is taken in tenths, rounded up and halved into stars: "87"
                        // gives ceil(8.7) = 9, so the rating is 4.5.
                        final double i = Math.ceil(Double.valueOf(brokerBean.score)/10);
                        viewHolder.ratingBar.setRating((float) i/2);
                    }
                } else {
                    viewHolder.vTag.setVisibility(View.GONE);
                    viewHolder.vRank.setVisibility(View.GONE);
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.company.setVisibility(View.GONE);
                    viewHolder.unReviseTag.setVisibility(View.VISIBLE);
                    viewHolder.name.setTextColor(Color.parseColor("#ff3434"));
                }
            }


            loadHeader(viewHolder, brokerBean);
            // A broker whose Aid has no entry gets null here, and String.format prints it as
            // "null".
            String num = numMap.get(brokerBean.Aid);
            String textStr = String.format("管理的保单数：%s", num);
            viewHolder.policyNumTV.setText(textStr);

            // p counts headers, so the divider shows on the first row only when no header card is
            // present.
            if ( p == 0 ) {
                viewHolder.mDivider.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mDivider.setVisibility(View.GONE);
            }
            // The whole-row click reports the same header-inclusive position.
            viewHolder.bind(p);
        }
    }

    @Override
    public int getListItemCount() {
        // Stays zero until the first setData creates mList.
        return mList == null ? 0 : mList.size();
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_broker, parent, false);
        BrokerViewHolder holder = new BrokerViewHolder(view);
        return holder;
    }

    /**
     * After removing, rows from one before the removed position onward are rebound so their stored
     * click positions catch up: removing position 3 rebinds from 2.
     */
    public void remove(int position) {
        if (position < getItemCount()) {
            mList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position - 1 >= 0 ? position - 1 : 0, getItemCount());
        }
    }

    /**
     * Copies the entries into mList instead of keeping the caller's list; a null list just empties
     * the rows.
     */
    public void setData(List<BrokerBean> list) {
        if (null == mList) {
            mList = new ArrayList<>();
        }
        if (!mList.isEmpty()) {
            mList.clear();
        }
        if (null != list)
            mList.addAll(list);

        // The map is created once and never cleared. Each call overwrites entries by Aid, so
        // entries for brokers no longer listed remain.
        if (null == numMap) {
            numMap = new HashMap<>(mList.size());
        }

        if (list != null) {
            for (BrokerBean bean : list) {
                PolicyAuthorBean authorBean = UserDataManager.getPolicyAuthor(bean.Aid);
                // The text is "全部" when every policy is open. Otherwise it is the size of
                // policyInfo, or "0" when policyInfo is null.
                if (authorBean.isAllOpen()) {
                    numMap.put(bean.Aid, "全部");
                } else {
                    numMap.put(bean.Aid, (authorBean.policyInfo != null ? authorBean.policyInfo.size() : 0) + "");
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row; nameColors keeps the layout's own name color for rank-1 rows.
     */
    protected class BrokerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerSlideLayout rootView;
        private ImageView icon;
        private ImageView vTag;
        private ImageView vRank;
        private TextView unReviseTag;
        private RatingBar ratingBar;
        private TextView name;
        private ColorStateList nameColors;
        private TextView company;
        private View msgBtn;
        private View callBtn;
        private TextView policyNumTV;
        private ImageView delete;
        private View mDivider;

        public BrokerViewHolder(View itemView) {
            super(itemView);
            rootView = (RecyclerSlideLayout) itemView.findViewById(R.id.root_view);
            icon = (ImageView) itemView.findViewById(R.id.item_broker_icon);
            vTag = (ImageView) itemView.findViewById(R.id.v_tag);
            vRank = (ImageView) itemView.findViewById(R.id.v_rank);
            unReviseTag = (TextView) itemView.findViewById(R.id.unrevise_tag);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rate_bar);
            delete = (ImageView) itemView.findViewById(R.id.delete_img);
            name = (TextView) itemView.findViewById(R.id.item_broker_name);
            nameColors = name.getTextColors();
            company = (TextView) itemView.findViewById(R.id.item_broker_company);
            msgBtn = itemView.findViewById(R.id.item_broker_msg);
            callBtn = itemView.findViewById(R.id.item_broker_phone);
            policyNumTV = (TextView) itemView.findViewById(R.id.policy_num_tv);
            mDivider = itemView.findViewById(R.id.divider);
        }

        public void bind(final int position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getItem turns the header-inclusive position into this row's broker.
                    mItemClickListener.onItemClick(position, getItem(position), BrokerRecyclerAdapter.this);
                }
            });
        }
    }

    /**
     * Shows the avatar URL if one is set, else a default drawable by gender. Gender comes from
     * Sexy when present, otherwise from a valid IDCard, otherwise it is "男". Only "女" gives the
     * woman drawable.
     */
    private void loadHeader(final BrokerViewHolder holder, final BrokerBean brokerBean) {
        if (!TextUtils.isEmpty(brokerBean.HeadImg)) {
            BXApplication.getApplication().imageLoader.displayImage(brokerBean.HeadImg, holder.icon,
                    BXApplication.getApplication().defaultOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Clearing HeadImg sends the retry below to the default-drawable
                            // branch, and later binds of this bean skip the download.
                            brokerBean.HeadImg = "";
                            int pos = holder.getAdapterPosition();
                            // Retries only while the holder is still bound to this same bean,
                            // checked by position range and identity, so a recycled holder never
                            // gets another broker's default picture.
                            if (pos != RecyclerView.NO_POSITION && pos >= getHeaderCount()
                                    && pos < getHeaderCount() + getListItemCount() && getItem(pos) == brokerBean) {
                                loadHeader(holder, brokerBean);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        } else {
            String sexy;
            if (!TextUtils.isEmpty(brokerBean.Sexy)) {
                sexy = brokerBean.Sexy;
            } else if (!TextUtils.isEmpty(brokerBean.IDCard) && IDCardUtils.validateCard(brokerBean.IDCard)) {
                sexy = IDCardUtils.getGenderByIdCard(brokerBean.IDCard);
            } else {
                sexy = "男";
            }
            if (TextUtils.equals("女", sexy)) {
                holder.icon.setImageResource(R.drawable.broker_woman_default);
            } else {
                holder.icon.setImageResource(R.drawable.broker_man_default);
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Header-inclusive adapter position captured at bind time.
         */
        private int pos;

        public MyOnClickListener(int position) {
            this.pos = position;
        }

        /**
         * The same number as the detail page (showTel, else Mobile) is texted or called.
         */
        @Override
        public void onClick(View view) {
            BrokerBean broker = getItem(pos);
            String mobile = !TextUtils.isEmpty(broker.showTel) ? broker.showTel : broker.Mobile;
            switch (view.getId()) {
                case R.id.item_broker_msg:
                    mListener.message(mobile);
                    break;
                case R.id.item_broker_phone:
                    mListener.call(mobile);
                    break;
                case R.id.delete_img:
                    mListener.delete(broker.Aid, pos);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * BrokerListFragment implements this interface. call and message receive the chosen number;
     * delete receives the broker's Aid and the header-inclusive position.
     */
    public interface OperateListener {
        public void call(String mobile);

        public void message(String mobile);

        public void delete(String agencyNo, int position);
    }

    public void setListener(OperateListener mListener) {
        this.mListener = mListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
