/*
 * Lists recommended brokers as clickable RecyclerView rows with a rounded avatar, the name
 * followed by the company in a smaller coloured style, and a description line with a fallback
 * label when it is empty. setData supplies the list, and onBindViewHolder fills each row and
 * forwards clicks to the OnItemClickListener. loadHeader picks the avatar: it fetches the broker's
 * image through the application's shared image loader, or shows a man or woman placeholder chosen
 * from the gender field or the ID card. If the fetch fails it clears the image URL in the bean and
 * falls back to the placeholder path, so that item never tries the network again.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecommendAgentListAdapter extends RecyclerView.Adapter<RecommendAgentListAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    private List<RecommendBrokerBean.RecommendBroker> list;

    @Override
    public RecommendAgentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycle_add_agent, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecommendAgentListAdapter.ViewHolder holder, final int position) {
        // Final so the click listener created below can capture the bean and the position of this
        // bind.
        final RecommendBrokerBean.RecommendBroker brokerBean = list.get(position);
        if (!TextUtils.isEmpty(brokerBean.CName)){
            String str = brokerBean.CName + "    " + brokerBean.company;
            SpannableString spannableString = convertString(str, Color.parseColor("#999999"),
                    12, brokerBean.CName.length(), str.length());
            holder.mTvBrokerName.setText(spannableString);
        } else {
            holder.mTvBrokerName.setText("");
        }
        if (!TextUtils.isEmpty(brokerBean.describe)){
            holder.mTvIntroduceBroker.setText("简介：" + brokerBean.describe);
        } else {
            holder.mTvIntroduceBroker.setText("简介：暂无");
        }
        // Set on every bind, because a recycled holder may have come from any row.
        holder.mRoundHeadImg.setCornerRadiiDP(5, 5, 5, 5);
        loadHeader(holder, brokerBean);
        // A new listener replaces the old one on each bind, so the position and bean reported are
        // the ones from this row's latest bind.
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnItemClickListener is called, row clicks do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.mRootLayout, position, brokerBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before any setData call the list is null and the adapter reports zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * A null argument is ignored and the current rows stay shown; otherwise the list reference is
     * kept as is and every row is redrawn.
     */
    public void setData(List<RecommendBrokerBean.RecommendBroker> brokerList) {
        if (brokerList != null) {
            list = brokerList;
            notifyDataSetChanged();
        }
    }

    /**
     * Has two branches: a non-empty HeadImg starts an async load into the avatar view, and an
     * empty one sets a placeholder drawable straight away.
     */
    private void loadHeader(final ViewHolder holder, final RecommendBrokerBean.RecommendBroker brokerBean) {
        if (!TextUtils.isEmpty(brokerBean.HeadImg)){
            BXApplication.getApplication().imageLoader.displayImage(brokerBean.HeadImg,
                    holder.mRoundHeadImg, BXApplication.getApplication().defaultOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // Shows the man placeholder while the download is in progress.
                            holder.mRoundHeadImg.setImageResource(R.drawable.broker_man_default);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Clearing HeadImg changes the shared list item, so the recursive call
                            // takes the placeholder branch and recurses no further, and later
                            // binds of this item also skip the download.
                            brokerBean.HeadImg = "";
                            loadHeader(holder, brokerBean);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            holder.mRoundHeadImg.setImageResource(R.drawable.broker_man_default);
                        }
                    });
        } else {
            // Defaults to the man placeholder when neither the gender field nor a valid ID card
            // gives a gender.
            String sexy = "男";
            // An explicit Sexy value wins over the ID card; the card is used only when it is
            // non-empty and passes validateCard.
            if (!TextUtils.isEmpty(brokerBean.Sexy)){
                sexy = brokerBean.Sexy;
            } else {
                if (!TextUtils.isEmpty(brokerBean.IDCard) && IDCardUtils.validateCard(brokerBean.IDCard)) {
                    sexy = IDCardUtils.getGenderByIdCard(brokerBean.IDCard);
                }
            }
            // Only an exact match with "女" selects the woman drawable; any other value, such as
            // "F", gets the man drawable.
            if (TextUtils.equals("女", sexy)) {
                holder.mRoundHeadImg.setImageResource(R.drawable.broker_woman_default);
            } else {
                holder.mRoundHeadImg.setImageResource(R.drawable.broker_man_default);
            }
        }
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView mRoundHeadImg;
        private LinearLayout mRootLayout;
        private TextView mTvBrokerName;
        private TextView mTvIntroduceBroker;
        private TextView mTvBrokerDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            mRoundHeadImg = (SelectableRoundedImageView) itemView.findViewById(R.id.agent_head_img);
            mTvBrokerName = (TextView) itemView.findViewById(R.id.tv_agent_name);
            mTvIntroduceBroker = (TextView) itemView.findViewById(R.id.tv_introduce_agent);
            mTvBrokerDetail = (TextView) itemView.findViewById(R.id.tv_agent_detail);

        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the clicked root layout, the position from the bind, and the bean shown in that
     * row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecommendBrokerBean.RecommendBroker brokerBean);
    }

    /**
     * Applies the colour and dp text size to the half-open range start to end; the indices must
     * lie within srcStr or setSpan throws.
     */
    public SpannableString convertString(String srcStr, int color, int textSize, int start, int end) {
        SpannableString spannableString = new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(textSize, true), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
