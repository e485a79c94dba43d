/*
 * Shows usable cards with all available cards first, then one divider row, then the unavailable
 * ones. Each incoming list is sorted, partitioned and copied into the adapter's list. The
 * resulting row count is reported through an optional callback before the view is refreshed. Rows
 * are styled by availability and by alternating position.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 可用卡券：因为要将可用、不可用分开所以需另建一个类
 */
public class AvailableCardRecyclerAdapter extends CardRecyclerAdapter {
    /**
     * Optional listener; when it is null, the count is simply not reported.
     */
    private OnAvailableCardCountCallback mListener;

    public AvailableCardRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void applyStyle(RecyclerView.ViewHolder holder, int position, CardBean.Card card) {
        CommonViewHolder mHolder = (CommonViewHolder) holder;

        // Unavailable cards keep the immediate-use button but disable it, so clicks do not reach
        // the use callback.
        if (card.isAvailable()) {
            mHolder.immediatelyUseTv.setEnabled(true);
        } else {
            mHolder.immediatelyUseTv.setEnabled(false);
        }

        mHolder.topLayout.setBackgroundResource(R.drawable.card_layout_bg_top);

        // Parity is taken over adapter positions, and those include the divider row. For example,
        // rows 0 and 2 get the gray bottom and row 1 gets the orange one.
        if (position % 2 != 0) {
            mHolder.bottomLayout.setBackgroundResource(R.drawable.card_layout_bg_bottom_orange);
        } else {
            mHolder.bottomLayout.setBackgroundResource(R.drawable.card_layout_bg_bottom_gray);
        }
    }

    /**
     * Unlike the base version, this sorts before partitioning, so the order within each group
     * comes from the cards' natural ordering.
     */
    @Override
    public void notifyDataChanged(List<CardBean.Card> cardList) {
        if (mCardBeans == null) {
            mCardBeans = new ArrayList<>();
        }

        mCardBeans.clear();
        if (cardList != null) {
            // Sorts the caller's list in place, not a copy.
            Collections.sort(cardList);
            mCardBeans.addAll(cardList);
            dividerOfAvailable();
        }

        // The count is the adapter's row count, so it includes the divider when one was inserted.
        // For example, 3 available and 2 unavailable cards report 6. A null list reports 0.
        if (mListener != null) {
            mListener.OnAvailableCardCountCallback(mCardBeans.size());
        }

        notifyDataSetChanged();
    }

    /**
     * 是否可用分开
     */
    private void dividerOfAvailable() {
        // Stable split: both groups keep their sorted order. The unavailable list stays null until
        // it is needed, so its null value means that no card is unavailable.
        List<CardBean.Card> availTempList = new ArrayList<>();
        List<CardBean.Card> unAvailTempList = null;

        Iterator<CardBean.Card> it = mCardBeans.iterator();
        while (it.hasNext()) {
            CardBean.Card card = it.next();
            if (card.isAvailable()) {
                availTempList.add(card);
            } else {
                if (unAvailTempList == null) {
                    unAvailTempList = new ArrayList<>();
                }

                unAvailTempList.add(card);
            }
        }

        // When every card is available, the list is left as it was and no divider is added.
        if (unAvailTempList != null) {
            // Placeholder card with only Status set. getItemViewType maps it to view type 1, and
            // onBindViewHolder skips it.
            CardBean.Card card = new CardBean.Card();
            card.Status = DIVIDER;

            availTempList.add(card);
            availTempList.addAll(unAvailTempList);

            mCardBeans.clear();
            mCardBeans.addAll(availTempList);
        }
    }

    public void setOnAvailableCardCountCallback(OnAvailableCardCountCallback callback) {
        mListener = callback;
    }

    /**
     * get avaliable card size call back
     */
    public interface OnAvailableCardCountCallback {
        void OnAvailableCardCountCallback(int count);
    }
}
