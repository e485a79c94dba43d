/*
 * Card list adapter for expired cards that reuses CardRecyclerAdapter's binding and overrides only
 * applyStyle.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

public class OutOfDateCardRecyclerAdapter extends CardRecyclerAdapter {


    public OutOfDateCardRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void applyStyle(RecyclerView.ViewHolder viewHolder, int position, CardBean.Card card) {
        // The cast requires the base adapter to create CommonViewHolder items; each expired card
        // hides its use button and gets a gray bottom background.
        CommonViewHolder holder = (CommonViewHolder) viewHolder;
        setViewGone(holder.immediatelyUseTv);
        holder.topLayout.setBackgroundResource(R.drawable.card_layout_bg_top);
        holder.bottomLayout.setBackgroundResource(R.drawable.card_layout_bg_bottom_gray);

    }

}
