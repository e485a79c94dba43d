/*
 * Base RecyclerView adapter for card lists. It owns a private copy of the cards, sorts it, and
 * maps each card to one of two row types: a full card row, or a divider row whose Status equals
 * DIVIDER. Card rows are filled with text, the share button is shown or hidden, click listeners
 * forward to one optional OnCardOperateInterface, and then a subclass hook applies tab-specific
 * styling. Subclasses may replace notifyDataChanged, as the available adapter does to insert its
 * divider.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡券Adapter
 */
public abstract class CardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Status value marking a placeholder row rather than a real card.
     */
    protected static final String DIVIDER = "divider";
    protected Context mContext;
    /**
     * Owned by the adapter and null until the first notifyDataChanged; getItemCount treats null as
     * zero rows.
     */
    protected List<CardBean.Card> mCardBeans;
    /**
     * Receives row clicks; while it is null, clicks are ignored.
     */
    protected OnCardOperateInterface mCallback;

    public CardRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 0 is a card row; every other type gets the divider layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_card_layout, parent, false);
            viewHolder = new CommonViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_card_unavailable_layout, parent, false);
            viewHolder = new DividerViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // Only called for positions below getItemCount, so the list is non-null here.
        return DIVIDER.equals(mCardBeans.get(position).Status) ? 1 : 0;
    }

    /**
     * 删除对应position
     *
     * @param position position
     */
    public void removePosition(int position) {
        // Only the upper bound is checked; a negative position reaches List.remove, which throws.
        if (position < mCardBeans.size()) {
            mCardBeans.remove(position);
            // Animates a single removal without rebinding the other rows.
            notifyItemRemoved(position);
        }
    }

    public CardBean.Card getItem(int position) {
        return mCardBeans.get(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Divider rows have no bound data, so only card rows are filled.
        if (holder instanceof CommonViewHolder) {
            CommonViewHolder mHolder = (CommonViewHolder) holder;
            final CardBean.Card card = getItem(position);

            // Start and end dates are joined by a dash. For example, "A" and "B" give 有效期：A-B, and
            // a null value prints as "null".
            mHolder.avaliableDateTv.setText(String.format("有效期：%s-%s", card.StartDate, card.EndDate));
            mHolder.titleTv.setText(card.title);
            mHolder.companyTv.setText(card.company);
            mHolder.descriptionTv.setText(card.Description);
            mHolder.promptTv.setText(card.prompt);

            // Share is shown only when all four share fields are non-empty. One null or empty
            // field hides it.
            if (isEmpty(card.shareUrl, card.shareImgUrl, card.share_content, card.share_title)) {
                setViewGone(mHolder.shareTv);
            } else {
                setViewVisibility(mHolder.shareTv);
            }

            // Listeners are set again on every bind because holders are recycled and must point to
            // the card now shown.
            setListeners(mHolder, card, position);

            // Runs last so that a subclass can override the visibility and backgrounds set above.
            applyStyle(holder, position, card);
        }
    }

    /**
     * 子类设置各自的卡券样式
     */
    protected abstract void applyStyle(RecyclerView.ViewHolder holder, int position, CardBean.Card card);

    @Override
    public int getItemCount() {
        return mCardBeans != null ? mCardBeans.size() : 0;
    }

    /**
     * Copies the incoming list, so the caller's list is neither kept nor sorted. A null list gives
     * zero rows.
     */
    public void notifyDataChanged(List<CardBean.Card> cardList) {
        if (mCardBeans == null) {
            mCardBeans = new ArrayList<>();
        }

        mCardBeans.clear();
        if (cardList != null) {
            mCardBeans.addAll(cardList);
        }

        // Relies on the natural ordering of CardBean.Card.
        Collections.sort(mCardBeans);

        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any argument is null or empty. With no arguments it returns false.
     */
    public boolean isEmpty(String... strings) {
        boolean isEmptyFlag = false;
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                isEmptyFlag = true;
                break;
            }
        }
        return isEmptyFlag;
    }

    /**
     * 设置visibility
     *
     * @param view view
     */
    protected void setViewVisibility(View view) {
        // Changes visibility only when it differs from the current value.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置visibility
     *
     * @param view view
     */
    protected void setViewGone(View view) {
        // Changes visibility only when it differs from the current value.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener captures the card bound to the row and forwards it to the current callback,
     * which is read at click time.
     */
    protected void setListeners(CommonViewHolder viewHolder, final CardBean.Card card, final int position) {
        viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDeletedCard(card);
                }
            }
        });

        // 详情
        viewHolder.detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCardDetail(card);
                }
            }
        });

        viewHolder.shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onShareCard(card);
                }
            }
        });

        viewHolder.immediatelyUseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onUseCard(card);
                }
            }
        });
    }

    /**
     * The callback applies to all rows, including rows already bound, because listeners read it
     * when clicked.
     */
    public void setOnCardOperateCallback(OnCardOperateInterface l) {
        mCallback = l;
    }

    /**
     * Holds the views of item_card_layout so that binding avoids repeated lookups.
     */
    class CommonViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteIv;
        RelativeLayout topLayout;
        LinearLayout bottomLayout;

        TextView avaliableDateTv;
        TextView titleTv;
        TextView companyTv;
        TextView descriptionTv;
        TextView promptTv;
        TextView detailTv;
        TextView shareTv;
        TextView immediatelyUseTv;

        public CommonViewHolder(View itemView) {
            super(itemView);
            deleteIv = (ImageView) itemView.findViewById(R.id.item_card_delete_iv);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.item_card_top_layout);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.item_card_bottom_layout);
            avaliableDateTv = (TextView) itemView.findViewById(R.id.item_card_avaliable_tv);
            titleTv = (TextView) itemView.findViewById(R.id.item_card_title_tv);
            companyTv = (TextView) itemView.findViewById(R.id.item_card_company_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.item_card_description_tv);
            promptTv = (TextView) itemView.findViewById(R.id.item_card_prompt_tv);
            detailTv = (TextView) itemView.findViewById(R.id.item_card_detail_tv);
            shareTv = (TextView) itemView.findViewById(R.id.item_card_share_tv);
            immediatelyUseTv = (TextView) itemView.findViewById(R.id.item_card_immediately_use_tv);
        }
    }

    /**
     * Divider row; its layout is static, so it keeps no view references.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
