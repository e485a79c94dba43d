/*
 * Styles used cards after the base adapter has bound their text and listeners.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

/**
 * 已用卡券adapter
 */
public class AlreadyUsedCardRecyclerAdapter extends CardRecyclerAdapter {

    public AlreadyUsedCardRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void applyStyle(RecyclerView.ViewHolder holder, int position, CardBean.Card card) {
        CommonViewHolder mHolder = (CommonViewHolder) holder;
        // The immediate-use button is hidden, and the card gets a grey top and bottom background
        // in place of the colours the other adapters use.
        setViewGone(mHolder.immediatelyUseTv);
        mHolder.topLayout.setBackgroundResource(R.drawable.card_layout_bg_gray_top);
        mHolder.bottomLayout.setBackgroundResource(R.drawable.card_layout_bg_gray_bottom);
    }
}
